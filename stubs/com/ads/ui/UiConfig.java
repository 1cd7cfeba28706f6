/*
 * Stand-in for the ad service's UiConfig (not served): keeps the back icon that its screens
 * would show.
 */
package com.ads.ui;

import android.content.Context;

public class UiConfig {
    public static int backIcon;

    public static void setBackIcon(Context context, int resId) {
        backIcon = resId;
    }
}
