/*
 * Process-wide registry of live activities: BaseActivity adds and removes itself, and AppExit
 * finishes every activity in it.
 */
package com.cylalix.ic.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that the app can close all of them at once.
 */
public class ActivityManagerUtils {

	private static ActivityManagerUtils instance;

	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManagerUtils getActivityManagerUtils() {
		if (instance == null) {
			instance = new ActivityManagerUtils();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removes the first matching entry; an activity not in the list is ignored.
		activities.remove(activity);
	}

	/**
	 * Finishes every registered activity; the process itself is left to the system.
	 */
	public void AppExit(Context context) {
		// Iterates over a copy, so the loop is unaffected if removeActivity runs during it. The
		// later onDestroy calls find nothing left to remove, which ArrayList.remove accepts.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
