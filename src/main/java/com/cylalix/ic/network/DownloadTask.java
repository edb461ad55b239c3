/*
 * A thread that streams one URL into the file FileUtil.getTargetFile picks for it and posts
 * progress, completion or failure to a handler, each message carrying the Downloadable.
 * stopDownload and send share the object lock. Once stopDownload returns, no new message is queued
 * and pending progress messages are gone, and a stopped task deletes its partial file.
 */
package com.cylalix.ic.network;

import android.os.Handler;

import com.cylalix.ic.service.DownloadService;
import com.cylalix.ic.util.FileUtil;
import com.cylalix.ic.util.LogUtil;
import com.cylalix.ic.util.MathsUtil;
import com.cylalix.ic.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Downloads one file into the download folder and reports its progress to the handler.
 */
public class DownloadTask extends Thread {

	private Downloadable downloadable;
	private Handler handler;
	/**
	 * volatile, so the copy loop sees a stop made from another thread before its next read.
	 */
	private volatile boolean stopped;

	public DownloadTask(Downloadable downloadable, Handler handler) {
		this.downloadable = downloadable;
		this.handler = handler;
	}

	/**
	 * After this no progress of the task is sent, and none sent before is still to be shown.
	 */
	public synchronized void stopDownload() {
		stopped = true;
		// Only progress messages whose obj is this same Downloadable object are removed.
		handler.removeMessages(DownloadService.MESSAGE_REFRESH_RATIO, downloadable);
	}

	@Override
	public void run() {
		int ratio = 0;
		File target = FileUtil.getTargetFile(StringUtil.getFileFromUrl(downloadable.getFileName()));
		try {
			HttpResponse response = HttpClientUtil.httpGet(downloadable.getFileName());
			// A missing response or any status other than 200 goes to the failure path, which
			// deletes the target file and reports the last ratio.
			if (response == null || response.getStatusLine().getStatusCode() != 200) {
				throw new IllegalStateException("no file at " + downloadable.getFileName());
			}
			HttpEntity entity = response.getEntity();
			long total = entity.getContentLength();
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while (!stopped && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// Percent done as MathsUtil.divideLong gives it, times 100; an unknown length
					// (-1) keeps it at 0. Example: 40960 of 102400 bytes gives 0.4, which becomes
					// 40. A message goes out only when this whole percent changes.
					int now = total > 0 ? (int) (MathsUtil.divideLong(done, total) * 100) : 0;
					if (now != ratio) {
						ratio = now;
						send(DownloadService.MESSAGE_REFRESH_RATIO, ratio);
					}
				}
			} finally {
				// Closed in finally, so the streams are released when the copy throws or stops
				// early.
				out.close();
				in.close();
			}
			// A stop leaves a partial file, which is deleted without any message; a full copy
			// reports completion at 100.
			if (stopped) {
				target.delete();
			} else {
				send(DownloadService.MESSAGE_NOTIFY_COMPLETE, 100);
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
			target.delete();
			send(DownloadService.MESSAGE_NOTIFY_FAIL, ratio);
		}
	}

	/**
	 * Synchronized with stopDownload, so a message cannot be queued after a stop has cleared the
	 * queue.
	 */
	private synchronized void send(int what, int ratio) {
		if (!stopped) {
			handler.sendMessage(handler.obtainMessage(what, ratio, 0, downloadable));
		}
	}
}
