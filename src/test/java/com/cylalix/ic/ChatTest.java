/*
 * Drives ChatActivity against the server. Messages come from the server in pages, are mirrored
 * into the local MessageRecordBLL store, and are shown through a ChatAdapter wrapped in the list's
 * header and footer adapter. The tests cover opening from the message list or a web link, paging
 * older messages by pull, sending, copying and deleting by long press, broadcasts for new
 * messages, and opening a user's page from an avatar. Each test runs signed in as u1, talking to
 * u2.
 */
package com.cylalix.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.cylalix.ic.adapter.ChatAdapter;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.db.MessageRecordBLL;
import com.cylalix.ic.entity.MessageInfo;
import com.cylalix.ic.entity.MessageListInfo;
import com.cylalix.ic.view.PullToRefreshListView;
import com.cylalix.ic.view.WebPage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatTest extends AppTestBase {

	private static final String HOST = Config.getUrlHost();

	@Before
	public void twoUsers() {
		// Registers token, user id and nickname; signIn then acts as u1 with T1.
		server.addUser("T1", "u1", "Me");
		server.addUser("T2", "u2", "Ann");
		signIn("T1", "u1");
	}

	private ActivityController<ChatActivity> fromList() {
		MessageListInfo info = new MessageListInfo();
		info.setSender_id("u2");
		info.setNickname("Ann");
		Intent intent = new Intent(app, ChatActivity.class)
				.putExtra("start_chat_view_from", "start_chat_view_value_message_list").putExtra("start_chat_view", info);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	private static ListView list(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.activity_chat_listview);
	}

	private static ChatAdapter adapter(ChatActivity chat) {
		// The list adds header and footer rows, so its adapter wraps the ChatAdapter.
		return (ChatAdapter) ((HeaderViewListAdapter) list(chat).getAdapter()).getWrappedAdapter();
	}

	private static MessageInfo row(ChatActivity chat, int index) {
		return (MessageInfo) adapter(chat).getItem(index);
	}

	private List<MessageInfo> stored() {
		// Every locally stored record, ordered by send_at.
		return new MessageRecordBLL(app).query(null, null, "send_at", null);
	}

	@Test
	public void fromTheListItShowsTheStoredRecordsThenTheNewestPage() {
		MessageInfo old = new MessageInfo();
		old.set_id("r0");
		old.setBelong("u1");
		old.setOwner("u2");
		old.setTarget("u1");
		old.setContent("stored");
		old.setContent_type("text");
		// A record already stored for this conversation before the chat opens.
		old.setSend_at("1");
		new MessageRecordBLL(app).insertData(old);
		server.addMessage("u2", "u1", "a", "text");
		server.addMessage("u1", "u2", "b", "text");

		ActivityController<ChatActivity> controller;
		// The server answers no one while it is held, so the stored record is seen before page 1.
		synchronized (server) {
			controller = fromList();
			assertEquals("stored", row(controller.get(), 0).getContent());
		}
		ChatActivity chat = controller.get();
		assertEquals("Ann", ((TextView) chat.findViewById(R.id.activity_chat_txt_title)).getText().toString());
		assertEquals("u2", Config.msg_targetId);
		// After page 1 arrives, the two server messages replace the stored record in the list.
		waitFor(() -> adapter(chat).getCount() == 2);
		assertEquals("a", row(chat, 0).getContent());
		assertEquals("b", row(chat, 1).getContent());
		// The store ends with two records, not the three that keeping r0 beside a and b would
		// give.
		assertEquals(2, stored().size());
		// Destroying the chat clears the current target id.
		controller.destroy();
		assertEquals("", Config.msg_targetId);
	}

	@Test
	public void aMessageLinkOpensTheChatWithThePageTitle() {
		MainActivity main = openMain();
		WebPage page = topPage(main);
		// Before a title arrives, the link starts nothing.
		follow(page, HOST + "/msg/u2");
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		shadowOf(webView(page)).getWebChromeClient().onReceivedTitle(webView(page), "Ann");
		// With the title received, the same link starts ChatActivity, which takes the title as its
		// header.
		follow(page, HOST + "/msg/u2");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Ann", ((TextView) chat.findViewById(R.id.activity_chat_txt_title)).getText().toString());
		assertEquals("u2", Config.msg_targetId);
	}

	@Test
	public void pullingDownLoadsTheNextOlderPageAboveWithoutRepeatingARecord() {
		// 25 messages, m0 to m24, alternating between u2 and u1 as sender.
		for (int i = 0; i < 25; i++) {
			server.addMessage(i % 2 == 0 ? "u2" : "u1", i % 2 == 0 ? "u1" : "u2", "m" + i, "text");
		}
		ChatActivity chat = fromList().get();
		// The first page holds the newest 20, m5 to m24, so row 0 is m5 (25 - 20 = 5).
		waitFor(() -> adapter(chat).getCount() == 20);
		assertEquals("m5", row(chat, 0).getContent());
		((EditText) chat.findViewById(R.id.activity_chat_et_content)).setText("m25");
		chat.findViewById(R.id.activity_chat_btn_send).performClick();
		// The sent m25 joins the end as the 21st row.
		waitFor(() -> adapter(chat).getCount() == 21);
		((PullToRefreshListView) list(chat)).onRefresh();
		waitFor(() -> "m0".equals(row(chat, 0).getContent()));
		assertEquals(26, adapter(chat).getCount());
		assertEquals(26, stored().size());
		assertEquals("m5", row(chat, 5).getContent());
		assertEquals("m25", row(chat, 25).getContent());
	}

	private static boolean touch(ListView list, int action, float y) {
		// Down time and event time are 0, x is 10 and meta state is 0; only the action and y vary.
		return list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void aPullWithoutAListenerGivesTheListBackAndTheHiddenFooterStartsNothing() {
		ChatActivity chat = fromList().get();
		PullToRefreshListView list = (PullToRefreshListView) list(chat);
		// With no refresh listener, a pull must start no load.
		list.setOnRefreshListener(null);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// An 890 px drag down from y 10.
		touch(list, MotionEvent.ACTION_MOVE, 900);
		touch(list, MotionEvent.ACTION_UP, 900);
		// Polls until a fresh down is handled again, showing the list has taken back its touch
		// handling after the pull.
		waitFor(() -> touch(list, MotionEvent.ACTION_DOWN, 10));

		// The footer is the adapter's last row; clicking it with nothing to load leaves its
		// progress bar hidden.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		assertEquals(View.GONE, footer.findViewById(R.id.pull_to_refresh_footer_progressbar).getVisibility());
	}

	@Test
	public void sendingShowsItAsOnesOwnAndAnEmptyFieldSendsNothing() {
		ChatActivity chat = fromList().get();
		EditText field = (EditText) chat.findViewById(R.id.activity_chat_et_content);
		// The field is empty, so no send request reaches the server.
		chat.findViewById(R.id.activity_chat_btn_send).performClick();
		idle();
		assertEquals(0, server.hits("/message/send"));

		field.setText("hello");
		chat.findViewById(R.id.activity_chat_btn_send).performClick();
		waitFor(() -> adapter(chat).getCount() == 1);
		MessageInfo sent = row(chat, 0);
		assertEquals("hello", sent.getContent());
		// An owner equal to belong marks the message as the user's own.
		assertEquals(sent.getOwner(), sent.getBelong());
		assertEquals("", field.getText().toString());
		assertEquals("hello", stored().get(0).getContent());
		// The message also reaches the server's record of the conversation.
		assertEquals("hello", server.conversation("u2", "u1").get(0).content);
	}

	@Test
	public void aLongPressCopiesOrDeletesTheMessage() {
		server.addMessage("u2", "u1", "copy me", "text");
		ChatActivity chat = fromList().get();
		waitFor(() -> adapter(chat).getCount() == 1);
		View rowView = adapter(chat).getView(0, null, list(chat));
		ContextMenuBuilder menu = new ContextMenuBuilder(chat);
		// Long-press menu of the row's content bubble: item 0 deletes and item 1 copies, as the
		// checks below show.
		rowView.findViewById(R.id.activity_chat_list_item_sendercontent_bg).createContextMenu(menu);
		assertEquals("删除消息", menu.getItem(0).getTitle().toString());
		assertEquals("复制消息", menu.getItem(1).getTitle().toString());

		((MenuItemImpl) menu.getItem(1)).invoke();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", clipboard.getText().toString());

		((MenuItemImpl) menu.getItem(0)).invoke();
		waitFor(() -> adapter(chat).getCount() == 0);
		// Deleting removes the message from the list, the server and the local store.
		assertTrue(server.conversation("u1", "u2").isEmpty());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void aChatBroadcastShowsWhatCameAfterTheLastRecord() {
		server.addMessage("u2", "u1", "first", "text");
		ChatActivity chat = fromList().get();
		waitFor(() -> adapter(chat).getCount() == 1);
		server.addMessage("u2", "u1", "second", "text");
		// setPackage keeps the broadcast within the app's own receivers.
		chat.sendBroadcast(new Intent("com.cylalix.ic.chat.receiver.action").setPackage(app.getPackageName()));
		waitFor(() -> adapter(chat).getCount() == 2);
		// Only the message after the last shown record is added, at the end.
		assertEquals("second", row(chat, 1).getContent());
	}

	@Test
	public void tappingAnAvatarOpensTheUsersPage() {
		server.addMessage("u2", "u1", "hi", "text");
		ChatActivity chat = fromList().get();
		waitFor(() -> adapter(chat).getCount() == 1);
		// The avatar click starts MainActivity for the sender.
		adapter(chat).getView(0, null, list(chat)).findViewById(R.id.activity_chat_list_item_senderavatar).performClick();
		Intent intent = shadowOf(chat).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		assertEquals(HOST + "/u/u2", lastUrl(topPage(main)));
		// Opened for a user page, one back finishes MainActivity at once.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
