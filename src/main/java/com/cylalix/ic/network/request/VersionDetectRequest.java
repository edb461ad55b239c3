/*
 * Names the three form fields of a version check; each setter stores one field, and calling it
 * again overwrites the value.
 */
package com.cylalix.ic.network.request;

/**
 * Version check: the installed version, the device id and the device name.
 */
public class VersionDetectRequest extends BaseHTTPRequest {

	public VersionDetectRequest(String url) {
		super(url);
	}

	public void setVersionCode(String versionCode) {
		putParam("versionCode", versionCode);
	}

	public void setImei(String imei) {
		putParam("imei", imei);
	}

	public void setUserAgent(String userAgent) {
		putParam("userAgent", userAgent);
	}
}
