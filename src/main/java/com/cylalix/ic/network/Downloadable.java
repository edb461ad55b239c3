/*
 * Serializable pair of a URL and a display name. hashCode depends on the URL alone, so two objects
 * for one URL hash alike whatever their names.
 */
package com.cylalix.ic.network;

import java.io.Serializable;

/**
 * A file to download: its URL and the name shown while it downloads. Its hash code is the
 * download task's id.
 */
public class Downloadable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private String name;

	public Downloadable(String url, String name) {
		this.fileName = url;
		this.name = name;
	}

	/**
	 * The URL the file comes from.
	 */
	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return fileName.hashCode();
	}
}
