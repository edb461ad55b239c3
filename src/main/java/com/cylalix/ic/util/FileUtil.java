/*
 * Reads streams into strings and locates the app's download folder under external storage. Neither
 * getDownloadFolder nor getTargetFile creates anything on disk, so createDownloadFolder must run
 * before a file from getTargetFile is written.
 */
package com.cylalix.ic.util;

import com.cylalix.ic.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtil {

	/**
	 * Reads the whole stream as text in the given charset; an unreadable stream gives "".
	 */
	public static String readFileInString(InputStream is, String charset) {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[1024];
		try {
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it also yields "".
			Reader reader = new InputStreamReader(is, charset);
			int len;
			// read gives -1 at end of stream. Each pass appends only the len chars it filled,
			// because a short read leaves the rest of the buffer stale.
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
			// Closing the reader also closes the caller's stream.
			reader.close();
			return sb.toString();
		} catch (IOException e) {
			LogUtil.e(e.toString());
			return "";
		}
	}

	private static File getDownloadFolder() {
		// For example <external storage>/<APP_NAME>/download; the path is only built here.
		return new File(SystemUtil.getExternalStoragePath() + File.separator + Config.APP_NAME
				+ File.separator + "download");
	}

	public static void createDownloadFolder() {
		File folder = getDownloadFolder();
		if (!folder.exists()) {
			// mkdirs also creates any missing parent folders.
			folder.mkdirs();
		}
	}

	public static File getTargetFile(String name) {
		return new File(getDownloadFolder(), name);
	}
}
