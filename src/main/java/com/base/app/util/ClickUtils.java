/*
 * Debounces clicks per view by keeping the last accepted click time, in wall-clock milliseconds,
 * in the view's tag slot R.id.last_click_time.
 */
package com.base.app.util;

import android.view.View;

import com.base.app.R;

public class ClickUtils {

    public static boolean isFastClick(View view) {
        return isFastClick(view, 1000);
    }

    public static boolean isFastClick(View view, int time) {
        long now = System.currentTimeMillis();
        Object object = view.getTag(R.id.last_click_time);
        if (object == null) {
            view.setTag(R.id.last_click_time, now);
            return false;
        }
        long lastTime = (long) object;
        boolean isFast = now - lastTime < time;
        // Only accepted clicks move the stamp: with last 5000 and window 1000, a click at 5600 is
        // fast and keeps 5000, while one at 6100 passes and stores 6100.
        if (!isFast) {
            view.setTag(R.id.last_click_time, now);
        }
        return isFast;
    }
}
