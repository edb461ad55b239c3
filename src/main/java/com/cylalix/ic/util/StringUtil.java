/*
 * Small string helpers: null-aware emptiness and defaults, an http(s) test, the file name at the
 * end of a URL, and UTF-8 stream reading through FileUtil.
 */
package com.cylalix.ic.util;

import java.io.InputStream;

public class StringUtil {

	public static boolean isEmpty(String s) {
		// Only null and zero length count as empty; " " is not empty.
		return s == null || s.length() == 0;
	}

	public static String null2default(String s, String defaultValue) {
		return s == null ? defaultValue : s;
	}

	/**
	 * True for an http or https address.
	 */
	public static boolean isHttpAddes(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * The last path segment of a URL without its query, e.g. "http://h/a/app.apk?x=1" gives
	 * "app.apk".
	 */
	public static String getFileFromUrl(String url) {
		String path = url;
		// The url must not be null.
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// With no '/', lastIndexOf gives -1 and the whole path is kept; a trailing '/' gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String inputStreamToString(InputStream is) {
		// Returns "" if the stream cannot be read.
		return FileUtil.readFileInString(is, "UTF-8");
	}
}
