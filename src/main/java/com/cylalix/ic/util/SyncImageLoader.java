/*
 * Shows a bitmap in an ImageView by trying three sources in order: a static in-memory map of soft
 * references, the disk cache through ImageCache, and finally an HTTP download on a new thread. A
 * download is streamed into a file under ImageCache.getCachePath, named by ImageCache.getMD5 of
 * the URL, and the bitmap is then decoded from that file, so downloading also fills the disk
 * cache. Progress and failure callbacks run on the download thread, and the final result reaches
 * the listener through a Handler. loadImage must run on a thread with a Looper, normally the main
 * thread, because it creates that Handler and updates the ImageView directly on cache hits.
 */
package com.cylalix.ic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 类    名： SyncImageLoader 
 *
 * 功能详述：这是一个用来实现异步获得图片的类
 */

public class SyncImageLoader {
	
	/**
	 * Passed to onDownLoadSuccessedOnMainThread to report where the bitmap came from.
	 */
	public static final int DOWN_CODE = 0;
	public static final int SD_CARD_CODE = 1;
	public static final int CACH_CODE = 2;
	
	/**
	 * Shared by all instances, and synchronized, since download threads put into it while the
	 * main thread reads. Soft references let the GC reclaim bitmaps. A cleared entry stays in the
	 * map, and lookup then falls through to the disk cache.
	 */
	private static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * onDownLoading, onDownLoadSuccessed and onDownLoadFailed are called on the download thread;
	 * onDownLoadFailed receives the HTTP status, or 0 for an exception.
	 */
	public interface OnImageDownLoadListener {
		public void onDownLoading(int progress);
		public void onDownLoadSuccessed();
		public void onDownLoadSuccessedOnMainThread(int type);
		public void onDownLoadFailed(int type);
		public void onDownLoadFailedOnMainThread();
	}

	public SyncImageLoader() {
	}

	public void loadImage(final Context context, final String imgUri, final ImageView imageView, final OnImageDownLoadListener mOnImageDownLoadListener) {
		// 优先从缓存中读取
		if (imageCache.containsKey(imgUri)) {
			Bitmap cachedBitmap = imageCache.get(imgUri).get();
			if (cachedBitmap != null) {
				imageView.setImageBitmap(cachedBitmap);
				if (mOnImageDownLoadListener != null) {
					mOnImageDownLoadListener.onDownLoadSuccessedOnMainThread(CACH_CODE);
				}
				return;
			}
		}
		// 缓存中没有的话，就从sd卡中读取
		Bitmap bitmap = ImageCache.getCacheBitmap(context, imgUri);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageCache.put(imgUri, new SoftReference<Bitmap>(bitmap));
			if (mOnImageDownLoadListener != null) {
				mOnImageDownLoadListener.onDownLoadSuccessedOnMainThread(SD_CARD_CODE);
			}
			return;
		}
		// 若缓存中和sd卡都没有就异步从网络上下载
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					imageView.setImageBitmap((Bitmap) msg.obj);
					if (mOnImageDownLoadListener != null) {
						mOnImageDownLoadListener.onDownLoadSuccessedOnMainThread(DOWN_CODE);
					}
				} else {
					if (mOnImageDownLoadListener != null) {
						mOnImageDownLoadListener.onDownLoadFailedOnMainThread();
					}
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; the ImageView is updated only later, in the Handler.
				Bitmap bitmap = loadImageFromUrl(context, imgUri, mOnImageDownLoadListener);
				if (bitmap != null) {
					imageCache.put(imgUri, new SoftReference<Bitmap>(bitmap));
				}
				// Sent even when bitmap is null, so a failure still reaches
				// onDownLoadFailedOnMainThread.
				Message message = new Message();
				message.obj = bitmap;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Returns the bitmap decoded from the disk file, not from the downloaded bytes; a status other
	 * than 200 returns null early, and the finally block still shuts down the client.
	 */
	public Bitmap loadImageFromUrl(Context context, String url, OnImageDownLoadListener mOnImageDownLoadListener) {
		BufferedOutputStream out = null;
		File cacheFile = null;
		// 下载出错时删除未写完的缓存文件
		boolean failed = false;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpRequest);
			int code = response.getStatusLine().getStatusCode();
			if (code != HttpStatus.SC_OK) {
				if (mOnImageDownLoadListener != null) {
					mOnImageDownLoadListener.onDownLoadFailed(code);
				}
				return null;
			}else {
				cacheFile = new File(ImageCache.getCachePath(context) + File.separator + ImageCache.getMD5(url));
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				// BufferedHttpEntity can hold the whole body in memory before it is read.
				InputStream is = new BufferedHttpEntity(entity).getContent();
				
				out = new BufferedOutputStream(new FileOutputStream(cacheFile), 1024);
				byte[] buffer = new byte[512];
				int readLength = 0;
				long l = 0;

				while ((readLength = is.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, readLength);
					out.flush();
					l +=readLength;
					if(mOnImageDownLoadListener != null){
						// Progress is a percentage of the Content-Length; for example, after 512
						// of 2048 bytes it is 25.
						mOnImageDownLoadListener.onDownLoading((int) (l / (double) length * 100));
					}
				}
				if(mOnImageDownLoadListener != null){
					mOnImageDownLoadListener.onDownLoadSuccessed();
				}
				
			}
		} catch (MalformedURLException e) {
			failed = true;
			if(mOnImageDownLoadListener != null){
				mOnImageDownLoadListener.onDownLoadFailed(0);
			}
			e.printStackTrace();
		} catch (IOException e) {
			failed = true;
			if(mOnImageDownLoadListener != null){
				mOnImageDownLoadListener.onDownLoadFailed(0);
			}
		} catch (Exception e) {
			failed = true;
			if(mOnImageDownLoadListener != null){
				mOnImageDownLoadListener.onDownLoadFailed(0);
			}
		}finally {
			httpclient.getConnectionManager().shutdown();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
               		 e.printStackTrace();
                } finally{
                	// A partly written file is removed only if the output stream was opened; a
                	// failure before that point leaves no file behind.
                	if(failed && cacheFile != null && cacheFile.exists()){
                		cacheFile.delete();
                	}
                }
            }
        }
		// Runs both after a success and after a caught failure, so the result depends on what the
		// cache file holds at this point.
		return ImageCache.getCacheBitmap(context, url);
	}
}
