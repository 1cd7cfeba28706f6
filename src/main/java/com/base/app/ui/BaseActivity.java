/*
 * Base activity that fixes the setup order: onCreate runs onPreCreate, sets tag to the simple
 * class name, then init registers with the shared BaseApplication stack, sets the layout and calls
 * initViews and initData. onShow runs on every onStart. Back presses can optionally exit the whole
 * app, optionally after a second press. One LifecycleListener, such as a BaseDialog, is told about
 * pause and stop.
 */
package com.base.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.b.app.AppLog;
import com.b.app.BaseApplication;
import com.base.app.util.AppContext;
import com.base.app.util.AppInfo;

public abstract class BaseActivity extends AppCompatActivity {

    protected String tag;
    protected BaseApplication stack;
    /**
     * Uptime stamps of the two latest back presses while confirmation is on, oldest first; both
     * start at zero.
     */
    private long[] clickTimes = new long[2];

    public boolean usesActivityStack() {
        return true;
    }

    /**
     * 按退出按钮退出
     **/
    protected boolean isBackExitEnabled() {
        return false;
    }

    /**
     * 按两下后退键退出
     */
    protected boolean isBackConfirmEnabled() {
        return false;
    }

    /**
     * 退出应用
     */
    public void finishAll() {
        stack.exitApp();
    }

    /**
     * 初始化一些xml属性直接影响View初始化的属性。
     */
    protected void onPreCreate() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void initData() {
    }

    protected abstract void onShow();

    protected void init() {
        // init must run before finishAll or onDestroy, which both dereference stack.
        stack = BaseApplication.instance;
        if (usesActivityStack()) {
            stack.pushActivity(this);
        }
        int layoutId = getLayoutId();
        // A layout id of zero or less skips setContentView and initViews, but initData still runs.
        if (layoutId > 0) {
            setContentView(layoutId);
            initViews();
        }
        initData();
    }

    @Override
    public void onBackPressed() {
        if (isBackExitEnabled()) {
            if (isBackConfirmEnabled()) {
                // Shift, then stamp: presses at uptime 1000 and 1500 give [1000, 1500], and since
                // 1000 is not below 1500 - 800 = 700 the app exits; a lone first press leaves [0,
                // 1000] and only shows the toast.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] < SystemClock.uptimeMillis() - 800) {
                    String info = "再按一次退出" + AppInfo.getAppName();
                    AppContext.showToast(info);
                    return;
                }
            }
            // After exitApp the default back handling below still runs for this activity.
            finishAll();
        }
        super.onBackPressed();
    }

    private boolean started;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        onPreCreate();
        this.tag = this.getClass().getSimpleName();
        AppLog.log("%s => onCreate: ", tag);
        init();

    }

    @Override
    protected void onDestroy() {
        if (usesActivityStack()) {
            // usesActivityStack must answer the same here as in init, or the push and the removal
            // no longer pair up.
            stack.removeActivity(this);
        }
        AppLog.log("%s => onDestroy: ", tag);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the launch
        // intent.
        setIntent(intent);
        AppLog.log("%s => onNewIntent: ", tag);
    }

    @Override
    protected void onPause() {
        // The listener hears of pause before the superclass handles it, and of stop only after.
        if (lifecycleListener != null)
            lifecycleListener.pause();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        AppLog.log("%s => onRestoreInstanceState: ", tag);
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLog.log("%s => onSaveInstanceState: ", tag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onShow();
        started = true;
        AppLog.log("%s => onStart: ", tag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleListener != null)
            lifecycleListener.stop();
        started = false;
        AppLog.log("%s => onStop: ", tag);
    }

    /**
     * Only one listener is held; a later setLifecycleListener call replaces the earlier one.
     */
    private LifecycleListener lifecycleListener;

    public void setLifecycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    /**
     * 针对 dialogs 等的监听
     */
    public interface LifecycleListener {

        void pause();

        void stop();
    }

}
