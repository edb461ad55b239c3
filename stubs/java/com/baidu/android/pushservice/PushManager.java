/*
 * Stand-in for the Baidu push service (the service is not to be had here). startWork binds at
 * once and answers the way the service would: a RECEIVE broadcast with method "method_bind" to
 * the app's own receiver, carrying ids derived from the API key and the package.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND);
		int errorCode = apiKey == null ? 30601 : 0;
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR, errorCode);
		if (errorCode == 0) {
			String id = Integer.toHexString((apiKey + context.getPackageName()).hashCode());
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APPID, apiKey);
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, "user-" + id);
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, "channel-" + id);
		}
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}
}
