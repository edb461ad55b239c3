/*
 * Receives push-service callbacks and turns them into app actions. A successful bind records the
 * bound state through Utils and starts BindUploadThread, which reads a login token from the
 * WebView cookie for the host and posts the app id, user id and channel id as JSON to the bind
 * URL. Each pass-through message is parsed by updateContent into a MessageListInfo that is
 * broadcast to the message list. It is then either broadcast to the chat screen, when its sender
 * matches Config.msg_targetId, or shown as a status-bar notification that opens ChatActivity. The
 * tag callbacks only log, and a successful unbind clears the bound flag.
 */
package com.cylalix.ic.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.cylalix.ic.ChatActivity;
import com.cylalix.ic.R;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.config.IMStaticAttribute;
import com.cylalix.ic.entity.MessageListInfo;
import com.cylalix.ic.util.Utils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver. onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 * 
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

	/**
	 * Log tag used by every callback in this receiver.
	 */
	public static final String TAG = "YYY";

	/**
	 * 绑定请求的结果通过onBind返回。绑定成功后把channel id和user id上传到应用server中。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		// On a non-zero code the ids are null, so nothing is recorded or uploaded and the bound
		// flag keeps its earlier value.
		if (errorCode == 0) {
			// 绑定成功
			Utils.setBind(context, true);
			// The upload does network I/O, so it runs on its own thread rather than inside the
			// callback; the thread gets the four values through its constructor and needs no other
			// receiver state.
			Thread thread = new BindUploadThread(appid, userId, channelId, requestId);
			thread.start();
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		Log.e(TAG, "message: " + message);
		// The whole message string goes to updateContent, which expects a JSON object with a
		// custom_content member; customContentString is not read here.
		updateContent(context, message);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);
		Toast.makeText(context, "test2", Toast.LENGTH_SHORT).show();

		// 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
		if (customContentString != null & !TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);

		// Only a successful unbind clears the flag set in onBind; on failure the app still counts
		// as bound.
		if (errorCode == 0) {
			// 解绑定成功
			Utils.setBind(context, false);
		}
	}

	/**
	 * Builds a MessageListInfo from custom_content and routes it. All six fields are read with
	 * getString, so a message missing any of senderId, senderName, content_type, content, _id or
	 * send_at throws JSONException before any broadcast or notification, and the exception is only
	 * printed at the catch below. A null content is ignored.
	 */
	private void updateContent(Context context, String content) {
		try {
			if (content != null) {
				JSONObject mess = new JSONObject(content);
				JSONObject customJson = mess.getJSONObject("custom_content");
				String senderId = customJson.getString("senderId");
				Intent intent = new Intent(context, ChatActivity.class);
				
				String title = customJson.getString("senderName");
				String content_type = customJson.getString("content_type");
				String desc = customJson.getString("content");
				String _id = customJson.getString("_id");
				String dateLine = customJson.getString("send_at");
				
				// Image messages carry a fixed placeholder instead of their content, in both the
				// list entry and the notification text.
				if(IMStaticAttribute.CONTENT_TYPE_IMAGE.equals(content_type)){
					desc = "[图片]";
				}
				
				MessageListInfo messageListInfo = new MessageListInfo();
				messageListInfo.set_id(_id);
				// Each pushed message counts as one unread item; the list screen is told below
				// whether to apply that count.
				messageListInfo.setUn_read_count("1");
				messageListInfo.setContent_type(content_type);
				messageListInfo.setContent(desc);
				messageListInfo.setSend_at(dateLine);
				messageListInfo.setNickname(title);
				messageListInfo.setSender_id(senderId);
				
				//通知消息列表界面
				Intent messageListIntent = new Intent();
				messageListIntent.putExtra(IMStaticAttribute.MESSAGE_LIST_RECEIVER_ENTITY_KEY, messageListInfo);
				// The flag is false when the sender is the conversation held in
				// Config.msg_targetId and true for any other sender; for example senderId "42"
				// with msg_targetId "42" gives false, and the same match later sends the message
				// to the chat screen instead of the status bar.
				if (Config.msg_targetId.equals(senderId)) {
					messageListIntent.putExtra(IMStaticAttribute.REFRESH_MESSAGE_LIST_UN_READ_COUNT_KEY, false);
				} else {
					messageListIntent.putExtra(IMStaticAttribute.REFRESH_MESSAGE_LIST_UN_READ_COUNT_KEY, true);
				}
				messageListIntent.setAction(IMStaticAttribute.MESSAGE_LIST_BROADCASD_RECEIVER_ACTION);
				// The list broadcast goes out for every parsed message, before the branch below
				// and whichever way it goes.
				context.sendBroadcast(messageListIntent);
				
				//1、如果是当前会话，通知聊天消息界面
				if (Config.msg_targetId.equals(senderId)) {
					Intent chatIntent = new Intent();
					chatIntent.putExtra(IMStaticAttribute.CHAT_VIEW_KEY, messageListInfo);
					chatIntent.setAction(IMStaticAttribute.CHAT_BROADCASD_RECEIVER_ACTION);
					context.sendBroadcast(chatIntent);
				}
				//2、如果不是当前会话，添加通知栏
				else {
					// Reached only when the sender differs from Config.msg_targetId.
					NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					notification.icon = R.drawable.ic_launcher;
					notification.when = System.currentTimeMillis();
					// FLAG_AUTO_CANCEL removes the notification once it is tapped.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					
					// A fresh action makes this intent differ from earlier ones under
					// Intent.filterEquals, so getActivity with request code 0 and no flags creates
					// a new PendingIntent carrying this message's extras instead of returning an
					// existing one that holds older extras.
					intent.setAction(String.valueOf(System.currentTimeMillis()));
					intent.putExtra(IMStaticAttribute.CHAT_VIEW_FROM_KEY, IMStaticAttribute.CHAT_VIEW_FROM_VALUE_1);
					intent.putExtra(IMStaticAttribute.MESSAGE_LIST_START_CHAT_VIEW_KEY, messageListInfo);
					
					// NEW_TASK is required to start an activity from a receiver context, which is
					// not an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
					notification.setLatestEventInfo(context, title, desc, contentIntent);
					// The fixed id 999 makes each new notification replace the previous one, so
					// only the latest such message is shown.
					nManager.notify(999, notification);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the bind result once on its own thread. It returns without a request when no code
	 * cookie exists, logs the body only on HTTP 200, and prints any exception, so a failed upload
	 * is not retried.
	 */
	public class BindUploadThread extends Thread {

		private String appid;
		private String userId;
		private String channelId;
		private String requestId;

		public BindUploadThread(String appid, String userId, String channelId,
				String requestId) {
			this.appid = appid;
			this.userId = userId;
			this.channelId = channelId;
			this.requestId = requestId;
		}

		@Override
		public void run() {

			try {
				// 从cookie中取出登录token
				String code = "";
				String cookies = CookieManager.getInstance().getCookie(
						Config.getUrlHost());
				// The cookie string is split on "; ", and the first pair starting with "code="
				// gives the token after its first '='; for "a=1; code=abc" the token is "abc".
				String[] arrys = cookies.split("; ");
				for (String s : arrys) {
					if (s.startsWith("code=")) {
						code = s.substring(s.indexOf("=") + 1);
						break;
					}
				}
				// Without a token no request is made.
				if (code.length() == 0) {
					return;
				}
				// The token travels as the sign_token query parameter, while the ids go in the
				// JSON body below.
				String strUrl = Config.URL_BDPUSH_BIND + "?sign_token=" + code;

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(strUrl);

				httppost.addHeader("Content-Type", "application/json");

				JSONObject obj = new JSONObject();
				obj.put("appid", appid);
				obj.put("user_id", userId);
				obj.put("channel_id", channelId);
				obj.put("device_type", "3");
				httppost.setEntity(new StringEntity(obj.toString()));

				HttpResponse response = httpclient.execute(httppost);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					String rev = EntityUtils.toString(response.getEntity());
					Log.d("rev", "rev : " + rev);
				}
				// Shutting down the connection manager releases the connections of this one-off
				// client.
				httpclient.getConnectionManager().shutdown();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
