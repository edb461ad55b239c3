/*
 * Delivers push messages as the push library's message broadcast and checks what follows: a
 * list-refresh broadcast, a chat broadcast when the sender's chat is open, and a notification with
 * id 999 that opens the chat. push builds the payload, a title plus a custom_content object
 * holding sender, type, content and id, with send_at optional. broadcasts filters every broadcast
 * sent so far by action. notification reads the one id these tests watch.
 */
package com.cylalix.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.entity.MessageListInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PushMessageTest extends AppTestBase {

	/**
	 * withSendAt false leaves send_at out, giving a message the receiver ignores entirely.
	 */
	private void push(String senderId, String type, String content, boolean withSendAt) throws Exception {
		JSONObject custom = new JSONObject().put("senderId", senderId).put("senderName", "Ann")
				.put("content_type", type).put("content", content).put("_id", "m1");
		if (withSendAt) {
			custom.put("send_at", "1700000000000");
		}
		String message = new JSONObject().put("title", "new").put("custom_content", custom).toString();
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, message));
		idle();
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf((android.app.Application) app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when nothing has been posted under id 999.
		return shadowOf(manager).getNotification(999);
	}

	@Test
	public void aMessageFromAnotherSenderRaisesTheListAndNotifiesWithTheChatOrPictureText() throws Exception {
		push("u2", "text", "hi there", true);
		Intent list = broadcasts("com.cylalix.ic.messagelist.receiver.action").get(0);
		MessageListInfo info = (MessageListInfo) list.getSerializableExtra("message_list_info");
		assertEquals("u2", info.getSender_id());
		assertEquals("1", info.getUn_read_count());
		assertTrue(list.getBooleanExtra("refresh_message_list_un_read_count", false));
		// With no chat open, no chat broadcast is sent.
		assertTrue(broadcasts("com.cylalix.ic.chat.receiver.action").isEmpty());

		Notification notification = notification();
		assertEquals("Ann", shadowOf(notification).getContentTitle().toString());
		assertEquals("hi there", shadowOf(notification).getContentText().toString());
		// The notification's PendingIntent wraps a ChatActivity intent marked as coming from the
		// message list and carrying the sender's list info.
		Intent chat = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("start_chat_view_value_message_list", chat.getStringExtra("start_chat_view_from"));
		assertEquals("u2", ((MessageListInfo) chat.getSerializableExtra("start_chat_view")).getSender_id());

		push("u2", "pic", "p77", true);
		// A pic message notifies with the picture label instead of its content id.
		assertEquals("[图片]", shadowOf(notification()).getContentText().toString());
	}

	@Test
	public void aMessageOfTheOpenChatGoesToTheChatWithoutNotification() throws Exception {
		// Marks u2's chat as the open one: the list broadcast then asks for no unread refresh, the
		// chat gets the message, and nothing is notified.
		Config.msg_targetId = "u2";
		push("u2", "text", "hi", true);
		assertFalse(broadcasts("com.cylalix.ic.messagelist.receiver.action").get(0)
				.getBooleanExtra("refresh_message_list_un_read_count", true));
		MessageListInfo info = (MessageListInfo) broadcasts("com.cylalix.ic.chat.receiver.action").get(0)
				.getSerializableExtra("chat_view");
		assertEquals("hi", info.getContent());
		assertNull(notification());
	}

	@Test
	public void aMessageLackingAKeyDoesNothing() throws Exception {
		push("u2", "text", "hi", false);
		assertTrue(broadcasts("com.cylalix.ic.messagelist.receiver.action").isEmpty());
		assertNull(notification());
	}

	@Test
	public void aTapOnThePushServicesNotificationReachesTheReceiver() {
		// Sends the push library's notification-click action with title, content and custom JSON
		// extras; the receiver answers with a toast.
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_NOTIFICATION_TITLE, "news")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_NOTIFICATION_CONTENT, "open me")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"mykey\":\"v\"}"));
		idle();
		assertEquals("test2", ShadowToast.getTextOfLatestToast());
	}
}
