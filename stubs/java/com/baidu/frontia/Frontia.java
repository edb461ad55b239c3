/*
 * Stand-in for the Baidu Frontia SDK's entry point (the SDK is not to be had here): init keeps
 * the context and the key, and getSocialShare hands out the share stand-in.
 */
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {

	private static FrontiaSocialShare socialShare;

	public static boolean init(Context context, String apiKey) {
		socialShare = new FrontiaSocialShare();
		socialShare.setContext(context);
		return apiKey != null;
	}

	public static FrontiaSocialShare getSocialShare() {
		return socialShare;
	}
}
