/*
 * Keeps a process-wide list of live screens. BaseActivity's onCreate adds to it and its onDestroy
 * removes from it, so AppExit can finish every screen at once.
 */
package com.daldadex.haojiaowang;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序Activity管理类：用于退出应用程序
 */
public class AppManager {

	private static final List<Activity> activityStack = new ArrayList<Activity>();

	/** 添加Activity */
	public static void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 移除Activity */
	public static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 退出应用程序：结束所有Activity */
	public void AppExit(Context context) {
		// Walks a copy, so removals made while screens finish cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
