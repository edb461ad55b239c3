/*
 * Keeps a push-binding flag in the private "push_bind" preferences and reads string meta-data from
 * the app's own manifest entry. hasBind and setBind share the "bind_flag" key.
 */
package com.cylalix.ic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	private static final String BIND_FILE = "push_bind";

	public static boolean hasBind(Context context) {
		// Defaults to false until setBind has stored a value.
		return context.getSharedPreferences(BIND_FILE, Context.MODE_PRIVATE).getBoolean("bind_flag", false);
	}

	public static void setBind(Context context, boolean flag) {
		SharedPreferences.Editor editor = context.getSharedPreferences(BIND_FILE, Context.MODE_PRIVATE).edit();
		editor.putBoolean("bind_flag", flag);
		// commit writes synchronously, so a hasBind call right after it sees the new flag.
		editor.commit();
	}

	/**
	 * Reads a meta-data value of the application entry in the manifest, or null.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest entry declares none. A key whose value is not a
			// String also yields null from getString.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e.toString());
			return null;
		}
	}
}
