/*
 * Plain holder of four strings, url, mimetype, sdcardpath and time, with a getter and a setter
 * each; every field is null until set, and nothing is checked.
 */
package com.cylalix.ic.entity;

public class WebCacheInfo {

	private String url;
	private String mimetype;
	private String sdcardpath;
	private String time;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMimetype() {
		return mimetype;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public String getSdcardpath() {
		return sdcardpath;
	}

	public void setSdcardpath(String sdcardpath) {
		this.sdcardpath = sdcardpath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
