/*
 * Stand-in for the Baidu Frontia SDK's share content (the SDK is not to be had here): what is to
 * be shared.
 */
package com.baidu.frontia.api;

import android.graphics.Bitmap;
import android.net.Uri;

public class FrontiaSocialShareContent {

	private String title;
	private String content;
	private String linkUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	/** The share stand-in sends text only, so the image is not kept. */
	public void setImageUri(Uri imageUri) {
	}

	public void setImageData(Bitmap imageData) {
	}
}
