/*
 * Forwards messages to android.util.Log at debug, info and error level under one fixed tag, so
 * they can be filtered together.
 */
package com.cylalix.ic.util;

import android.util.Log;

public class LogUtil {
	private static final String LOG_TAG = "testlog";
	
	public static void d(String msg){
		Log.d(LOG_TAG, msg);
	}
	
	public static void i(String msg){
		Log.i(LOG_TAG, msg);
	}
	
	public static void e(String msg, Throwable tr){
		Log.e(LOG_TAG, msg, tr);
	}
	
	public static void e(String msg){
		Log.e(LOG_TAG, msg);
	}

}
