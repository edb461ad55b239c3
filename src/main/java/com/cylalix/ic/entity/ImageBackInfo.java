/*
 * Plain holder for a success flag and the mid and ext strings, filled through setters.
 */
package com.cylalix.ic.entity;

public class ImageBackInfo {

	private boolean succed;
	private String mid;
	private String ext;

	public void setSucced(boolean succed) {
		this.succed = succed;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
