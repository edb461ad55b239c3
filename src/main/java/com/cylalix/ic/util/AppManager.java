/*
 * Tells whether a given service class is running in a given process by scanning the services the
 * ActivityManager reports as running.
 */
package com.cylalix.ic.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppManager {
	
	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context mContext,
			String pkgName, String serviceBame) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 60 running services are examined, so a match beyond that count reads as
		// not running.
		List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(60);
		if (lists.size() <=0) {
			return false;
		}
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).process.equals(pkgName)
					&& lists.get(i).service.getClassName().equals(
							serviceBame)) {
				// A matching entry with pid 0 has no live process and counts as not running; the
				// loop stops at the first match either way.
				if(lists.get(i).pid != 0){
					isRunning = true;
				}
				break;
			}
		}
		return isRunning;
	}

}
