/*
 * Wraps an Android Dialog bound to one activity and a data payload, building it in the constructor
 * from getStyle and the inflated getLayoutId view, then calling initWidgets and initView. When the
 * activity is a BaseActivity the dialog becomes its lifecycle listener, replacing any earlier one,
 * so pause or stop dismisses it.
 */
package com.base.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.base.app.R;

public abstract class BaseDialog<D extends Object> implements BaseActivity.LifecycleListener {

    protected final Activity activity;
    protected final D data;
    protected final Dialog dialog;

    public BaseDialog(Activity context, D data) {
        this.activity = context;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setLifecycleListener(this);
        }
        this.data = data;
        // These hooks run inside this constructor, before a subclass's own field initializers, so
        // they must not rely on those fields.
        dialog = new Dialog(activity, getStyle());
        View view = View.inflate(this.activity, getLayoutId(), null);
        dialog.setContentView(view);
        initWidgets();
        initView(view);
    }

    @Override
    public void pause() {
        dismiss();
    }

    protected abstract void initView(View view);

    @Override
    public void stop() {
        dismiss();
    }

    protected int getStyle() {
        return R.style.BaseDialog;
    }

    protected abstract int getLayoutId();

    protected void initWidgets() {

    }

    public void show() {
        // Nothing is shown for a finishing activity, and a BadTokenException from show is
        // swallowed.
        if (activity != null && !activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException exception) {

            }
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
