/*
 * Holds a process-wide singleton, a stack of open activities and a shared request queue, all set
 * up in onCreate, and installs itself as the default handler for uncaught exceptions. pushActivity
 * and removeActivity do nothing until onCreate has created the stack, or after exitApp has set it
 * to null; exitApp finishes every tracked activity, then kills the process.
 */
package com.b.app;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.b.app.request.RequestQueue;

import java.util.Set;
import java.util.Stack;

public abstract class BaseApplication extends Application implements Thread.UncaughtExceptionHandler {

	public static BaseApplication instance;
	private Stack<Activity> activityStack;

	protected static RequestQueue requestQueue;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static BaseApplication getInstance() {
		return instance;
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	private boolean isDebugMode() {
		return false;
	}

	public void pushActivity(Activity a) {
		if (activityStack != null) {
			activityStack.push(a);
		}
	}

	public void removeActivity(Activity activity) {
		if (activityStack != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * Subclasses may override this; the default of 20 × 1024 × 1024 = 20,971,520 bytes is passed
	 * to RequestQueue.create in onCreate.
	 */
	protected int getDiskCacheSize() {
		return 20 * 1024 * 1024;//20m
	}

	protected abstract Set<String> getCacheHosts();

	public void finishAllActivities() {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}

	public void exitApp() {
		finishAllActivities();
		this.activityStack = null;

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public static Handler mainHandler;

	@Override
	public void onCreate() {
        super.onCreate();
        instance = this;
        activityStack = new Stack<Activity>();
        // A no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread for an Application.
        mainHandler = new Handler();
		requestQueue = RequestQueue.create(this, new Handler(Looper.getMainLooper()), getDiskCacheSize(), getCacheHosts());
        // Uncaught exceptions are logged here, then handed to the earlier default handler, which
        // ends the process as it would without this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        isDebugMode();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		AppLog.log(ex, " => uncaughtException: ");
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
