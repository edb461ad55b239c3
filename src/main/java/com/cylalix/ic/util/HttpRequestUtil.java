/*
 * Builds token-signed requests for the messaging endpoints and runs each on a new background
 * thread, delivering the outcome to an OnRequestResultListener on the main thread. Each public
 * method reads sign_token from the Config.TOKEN_FILE preferences, puts it in the URL and hands off
 * to requestByGet or requestByPost. Those create a main-looper Handler and a thread that performs
 * the HttpClientUtil call and passes the response to dealHttpResponse, which turns it into message
 * code 0, 1 or 2. The Handler maps these codes to onRequestSuccessed, onRequestFailed or onError.
 */
package com.cylalix.ic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.network.HttpClientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpRequestUtil {

	private static final String DATA_TYPE = "1";

	/**
	 * 解析数据后的通知结果回调
	 */
	public interface OnRequestResultListener {
		public void onRequestSuccessed(Object data);

		/**
		 * When called from this class, errorCode is the HTTP status code and errorData is always
		 * null.
		 */
		public void onRequestFailed(int errorCode, Object errorData);

		public void onError();

		/**
		 * 解析请求的结果数据，在子线程中运行
		 * 
		 * @param data
		 *            数据源
		 * @return 解析结果的封装类(可定义)
		 */
		public Object parseData(String data);
	}

	/**
	 * 添加固定的参数值
	 */
	private static void addParams(Context mContext, List<String> paramKey,
			List<String> paramValue) {
		paramKey.add("sign_token");
		SharedPreferences sPreferences = mContext.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
		String token = sPreferences.getString("token", "");
		paramValue.add(token);
	}

	/**
	 * Get方式请求数据
	 * 
	 * @param url
	 *            请求地址
	 * @param listener
	 *            结果回调
	 */
	private static void requestByGet(Context mContext, final String url,
			final OnRequestResultListener listener) {
		// Bound to the main looper, so the listener callbacks run on the UI thread even though the
		// request runs on the thread below. Codes: 0 is success with the parsed object in obj, 1
		// is an HTTP failure with the status in arg1, 2 is no response or an unreadable body.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: // 请求成功
					listener.onRequestSuccessed(msg.obj);
					break;
				case 1: // 请求失败
					listener.onRequestFailed(msg.arg1, null);
					break;
				case 2: // 请求异常
					listener.onError();
					break;
				default:
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponse response = HttpClientUtil.httpGet(url);
				dealHttpResponse(response, handler, listener);
			}
		}).start();
	}

	/**
	 * Post方式请求数据
	 * 
	 * @param url
	 *            请求地址
	 * @param keys
	 *            参数名
	 * @param values
	 *            参数值
	 * @param listener
	 *            结果回调
	 */
	private static void requestByPost(Context mContext, final String url,
			List<String> keys, List<String> values,
			final OnRequestResultListener listener) {
		// Uses the same message codes as the Handler in requestByGet.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: // 请求成功
					listener.onRequestSuccessed(msg.obj);
					break;
				case 1: // 请求失败
					listener.onRequestFailed(msg.arg1, null);
					break;
				case 2: // 请求异常
					listener.onError();
					break;
				default:
					break;
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The callers build keys and values as parallel lists, so key i goes with value i.
				HttpResponse response = HttpClientUtil.httpPost(url, keys,
						values);
				dealHttpResponse(response, handler, listener);
			}
		}).start();
	}

	/**
	 * 处理请求后的数据
	 */
	private static void dealHttpResponse(HttpResponse response,
			Handler handler, OnRequestResultListener mOnRequestResultListener) {
		Message message = new Message();
		// A null response is reported as code 2, so the listener gets onError.
		if (response == null) {
			message.what = 2;
			handler.sendMessage(message);
		} else {
			int responseCode = response.getStatusLine().getStatusCode();
			// Only status 200 counts as success; for example a 404 is sent as code 1 with arg1 =
			// 404 and reaches onRequestFailed(404, null).
			if (responseCode == 200) {
				try {
					String content = EntityUtils.toString(response.getEntity());
					message.what = 0;
					// parseData runs here on the worker thread, keeping parsing off the UI thread,
					// and its result travels to the Handler in obj.
					message.obj = mOnRequestResultListener.parseData(content);
					handler.sendMessage(message);
				} catch (IOException e) {
					// A body that could not be read is no response: the listener hears onError.
					e.printStackTrace();
					message.what = 2;
					handler.sendMessage(message);
				}
			} else {
				message.what = 1; // 请求失败
				message.arg1 = responseCode;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * 请求消息列表
	 */
	public static void requestMessageList(Context mContext, String uri, String page,
			OnRequestResultListener listener) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
		String token = sPreferences.getString("token", "");
		// For example, with token t and page 2 the request goes to uri +
		// "?sign_token=t&json=1&p=2"; a missing token gives an empty sign_token value. The logged
		// text is only uri, so the token does not reach the log.
		String url = uri + "?sign_token=" + token + "&json=1&p=" + page;
		LogUtil.e("requestMessageList url: " + uri);
		requestByGet(mContext, url, listener);
	}

	/**
	 * 请求聊天记录的信息 ***获取指定TargetId消息会话***
	 * 
	 * @param tid
	 *            对方ID
	 * @param timestamp
	 *            获取该ID的消息起始时间戳
	 */
	public static void requestMessageRecordAfterTime(Context mContext,
			String uri, String tid, String timestamp,
			OnRequestResultListener listener) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
		String token = sPreferences.getString("token", "");
		// tid is appended to uri with no separator, so uri must already end where the id belongs;
		// d carries the start timestamp in place of a page number.
		String url = uri + tid + "?sign_token=" + token + "&json=1&d="
				+ timestamp;
		LogUtil.e("requestMessageList url: " + uri + tid);
		requestByGet(mContext, url, listener);
	}

	/**
	 * 请求聊天记录的信息 ***获取指定TargetId消息会话***
	 * 
	 * @param tid
	 *            对方ID
	 * @param page
	 *            起始页码
	 */
	public static void requestMessageRecord(Context mContext, String uri,
			String tid, String page, OnRequestResultListener listener) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
		String token = sPreferences.getString("token", "");
		// Same URL shape as above, but paged with p instead of filtered with d.
		String url = uri + tid + "?sign_token=" + token + "&json=1&p=" + page;
		LogUtil.e("requestMessageList url: " + uri + tid);
		requestByGet(mContext, url, listener);
	}

	/**
	 * 发送消息 ***新增新消息***
	 * 
	 * @param tid
	 *            接收者ID
	 * @param msg
	 *            发送的消息内容
	 * @param msgType
	 *            消息类型
	 */
	public static void sendMessage(Context mContext, String uri, String tid,
			String msg, String msgType, OnRequestResultListener listener) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
		String token = sPreferences.getString("token", "");
		// Even for POST the token goes in the query string, not among the form parameters.
		String url = uri + "?sign_token=" + token;
		// Keys and values are added in the same order, so each key lines up with its value at the
		// same index.
		List<String> paramKey = new ArrayList<>();
		paramKey.add("tid");
		paramKey.add("msg");
		paramKey.add("msg_t");
		List<String> paramValue = new ArrayList<>();
		paramValue.add(tid);
		paramValue.add(msg);
		paramValue.add(msgType);
		requestByPost(mContext, url, paramKey, paramValue, listener);
	}

	/**
	 * 删除指定消息 ***删除消息记录***
	 * 
	 * @param msgId
	 *            消息ID
	 */
	public static void deleteMessage(Context mContext, String uri,
			String msgId, OnRequestResultListener listener) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
		String token = sPreferences.getString("token", "");
		String url = uri + "?sign_token=" + token;
		List<String> paramKey = new ArrayList<>();
		paramKey.add("msgid");
		List<String> paramValue = new ArrayList<>();
		paramValue.add(msgId);
		requestByPost(mContext, url, paramKey, paramValue, listener);
	}

	/**
	 * 删除所有指定消息 ***删除消息会话***
	 * 
	 * @param targetId
	 *            目标ID
	 */
	public static void deleteAllMessageList(Context mContext, String uri,
			String targetId, OnRequestResultListener listener) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
		String token = sPreferences.getString("token", "");
		String url = uri + "?sign_token=" + token;
		List<String> paramKey = new ArrayList<>();
		paramKey.add("targetId");
		List<String> paramValue = new ArrayList<>();
		paramValue.add(targetId);
		requestByPost(mContext, url, paramKey, paramValue, listener);
	}
	
	/**
	 * 请求userId
	 */
	public static void requestUserId(Context mContext, String uri,
			OnRequestResultListener listener){
		SharedPreferences sPreferences = mContext.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
		String token = sPreferences.getString("token", "");
		// Only the token is sent; the listener's parseData decides what the reply body yields.
		String url = uri + "?sign_token=" + token;
		requestByGet(mContext, url, listener);
	}
}
