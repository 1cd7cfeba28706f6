/*
 * Static helpers that read package and app details through the context from AppContext and its
 * PackageManager. Version lookups go through getPackageInfo and turn an unknown package into -1 or
 * null instead of an exception; getMetaData reads the current app's manifest meta-data bundle.
 */
package com.base.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.List;

public class AppInfo {


    public static Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static int getVersionCode(String packageName) {
        PackageInfo packageInfo = getPackageInfo(packageName);
        // -1 stands for a package name the PackageManager does not know.
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    public static String getAppName() {
        Resources resources = AppContext.getResources();
        // The name comes from a string resource called app_name in this package, looked up by name
        // at run time.
        int labelResourceId = resources.getIdentifier("app_name", "string",
                getPackageName());
        return AppContext.getString(labelResourceId);
    }

    public static int getCurrentVersionCode() {
        return getVersionCode(getPackageName());
    }

    public static String getVersionName(String packageName) {
        PackageInfo packageInfo = getPackageInfo(packageName);
        return packageInfo == null ? null : packageInfo.versionName;
    }

    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives null here, which the version getters map to -1 or
            // null.
            return null;
        }
    }

    public static String getCurrentVersionName() {
        return getVersionName(getPackageName());
    }

    public static List<PackageInfo> getInstalledPackages() {
        // Flag 0 asks only for the basic info of each package.
        return getContext().getPackageManager().getInstalledPackages(0);
    }

    public static boolean isPackageInstalled(String packageName) {
        // A null or empty name returns false without listing packages; otherwise names must match
        // exactly, case included.
        if (!TextUtils.isEmpty(packageName)) {
            List<PackageInfo> list = getInstalledPackages();
            for (PackageInfo packageInfo : list) {
                if (packageInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Context getContext() {
        return AppContext.getContext();
    }

    public static String getMetaData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String value = null;
        try {
            PackageManager pm = getContext().getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(AppInfo.getPackageName(), PackageManager.GET_META_DATA);
                // With no meta-data bundle or no entry for key, value stays null.
                if (appInfo != null && appInfo.metaData != null) {
                    value = appInfo.metaData.getString(key);
                    // Falls back to the int form for numeric entries; a missing key stays null.
                    if (TextUtils.isEmpty(value) && appInfo.metaData.get(key) instanceof Integer) {
                        value = String.valueOf(appInfo.metaData.getInt(key));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only printed, and null is returned.
            e.printStackTrace();
        }
        return value;
    }
}
