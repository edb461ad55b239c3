/*
 * Stand-in for the Baidu Frontia SDK's social share (the SDK and its share services are not to
 * be had here): it hands the content to Android's own share (ACTION_SEND) and tells the listener
 * whether that could be started.
 */
package com.baidu.frontia.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class FrontiaSocialShare {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/** Android's share needs no client id of a share service. */
	public void setClientId(String mediaType, String clientId) {
	}

	public void share(FrontiaSocialShareContent content, String mediaType, FrontiaSocialShareListener listener,
			boolean quiet) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, content.getContent() + " " + content.getLinkUrl());
		Intent chooser = Intent.createChooser(send, mediaType);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
			listener.onSuccess();
		} catch (ActivityNotFoundException e) {
			listener.onFailure(-1, e.getMessage());
		}
	}
}
