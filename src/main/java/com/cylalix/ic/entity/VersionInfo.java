/*
 * Holds the fields of a version-check reply as strings, among them appVersion, the downLink and
 * the updatelist text; nothing is parsed or checked here.
 */
package com.cylalix.ic.entity;

public class VersionInfo {

	private String msgType;
	private String appVersion;
	private String downLink;
	private String isChange;
	private String updatelist;

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDownLink() {
		return downLink;
	}

	public void setDownLink(String downLink) {
		this.downLink = downLink;
	}

	public void setIsChange(String isChange) {
		this.isChange = isChange;
	}

	public String getUpdatelist() {
		return updatelist;
	}

	public void setUpdatelist(String updatelist) {
		this.updatelist = updatelist;
	}
}
