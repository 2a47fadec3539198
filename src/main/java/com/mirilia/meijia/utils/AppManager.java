/*
 * Keeps a process-wide stack of every open BaseActivity, so any code can find the foreground
 * screen, jump back to an earlier one, or close screens in bulk. BaseActivity pushes itself in
 * onCreate and removes itself in onDestroy. The finish methods take an activity off the stack
 * before finishing it, so the stack lists open screens in launch order with the newest last.
 */
package com.mirilia.meijia.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

public class AppManager {

	private static AppManager INSTANCE;
	private AppManager() {}

	public static AppManager getAppManager() {
		if (INSTANCE == null) {
			INSTANCE = new AppManager();
		}
		return INSTANCE;
	}

	/**
	 * Oldest screen sits at index 0 and the foreground screen is last; the stack is created on
	 * first use by getStack or addActivity.
	 */
	private static Stack<BaseActivity> ACTIVITY_STACK;

	public static Stack<BaseActivity> getStack() {
		if (ACTIVITY_STACK == null) {
			ACTIVITY_STACK = new Stack<BaseActivity>();
		}
		return ACTIVITY_STACK;
	}

	public void addActivity(BaseActivity activity) {
		if (ACTIVITY_STACK == null) {
			ACTIVITY_STACK = new Stack<BaseActivity>();
		}
		ACTIVITY_STACK.add(activity);
	}

	public BaseActivity currentActivity() {
		if (ACTIVITY_STACK == null || ACTIVITY_STACK.isEmpty())
			return null;
		BaseActivity activity = ACTIVITY_STACK.lastElement();
		return activity;
	}

	/**
	 * Scans from the bottom, so with two instances of the same class the older one is returned;
	 * returns null when none matches.
	 */
	public BaseActivity findActivity(Class<?> cls) {
		BaseActivity activity = null;
		for (BaseActivity ba : ACTIVITY_STACK) {
			if (ba.getClass().equals(cls)) {

				activity = ba;
				break;
			}
		}

		return activity;
	}

	public void finishActivity() {
		BaseActivity activity = ACTIVITY_STACK.lastElement();
		finishActivity(activity);
	}

	public void finishActivity(BaseActivity activity) {
		if (activity != null) {
			ACTIVITY_STACK.remove(activity);
			activity.finish();
		}
	}

	public void finishActivity(Class<?> cls) {
		// iterate over a copy, finishActivity removes from the stack
		for (BaseActivity activity : new ArrayList<BaseActivity>(ACTIVITY_STACK)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * Finishes every other screen, then rebuilds the stack as just aty, which ends up on the stack
	 * even if it was not there before.
	 */
	public void finishOthersActivity(BaseActivity aty) {

		for (BaseActivity activity : ACTIVITY_STACK) {
			if (activity != aty) {
				activity.finish();
			}
		}
		ACTIVITY_STACK.clear();
		ACTIVITY_STACK.add(aty);

	}

	public void finishAllActivity() {
		for (BaseActivity activity : ACTIVITY_STACK) {

			if (activity != null) {
				activity.finish();

			}
		}
		ACTIVITY_STACK.clear();
	}

	/**
	 * The process ends either way: if the system-service lookup or the kill call throws, the catch
	 * still calls System.exit.
	 */
	public void AppExit(Context context) {
		try {
			finishAllActivity();
			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.killBackgroundProcesses(context.getPackageName());
			System.exit(0);
		} catch (Exception e) {
			System.exit(0);
		}
	}
}
