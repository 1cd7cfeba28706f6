package com.base.app.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Process-wide access to the application context; App sets application first thing in onCreate.
 */
public class AppContext {

    public static Application application;

    public static Context getContext() {
        return application;
    }

    public static Resources getResources() {
        return application.getResources();
    }

    public static String getString(int resId) {
        return application.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return application.getString(resId, formatArgs);
    }

    public static void showToast(String text) {
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates with the parent's context when there is one, so the views take its theme.
     */
    public static View inflate(int layoutId, ViewGroup parent, boolean attachToRoot) {
        Context context = parent != null ? parent.getContext() : application;
        return LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel, e.g. 7.5dp at density 2 gives 15.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
