/*
 * Drives the private-message list screen end to end. Each test signs in, seeds the server with
 * three users and two incoming messages, opens the main screen, and follows the message list link.
 * It then builds MessageListActivity from the intent that link started. The helpers wait for the
 * list adapter to reach an exact row count before reading rows, because rows arrive after
 * background work. Assertions read both the visible rows and the local MessageListBLL table,
 * checking that conversations are shown, stored, refreshed by broadcasts, cleared of unread counts
 * on tap and deleted on long press.
 */
package com.cylalix.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.db.MessageListBLL;
import com.cylalix.ic.db.MessageRecordBLL;
import com.cylalix.ic.entity.MessageInfo;
import com.cylalix.ic.entity.MessageListInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MessageListTest extends AppTestBase {

	/**
	 * Seeds u1 as the signed-in user plus two senders; u3's message is of type pic, so its row
	 * shows a picture label instead of the content. Every test here calls signIn first. Following
	 * the list link from the main screen is what starts the activity, and that started intent is
	 * run through the full create, start and resume setup.
	 */
	private MessageListActivity open() {
		server.addUser("T1", "u1", "Me");
		server.addUser("T2", "u2", "Ann");
		server.addUser("T3", "u3", "Bob");
		server.addMessage("u2", "u1", "hello", "text");
		server.addMessage("u3", "u1", "p9", "pic");
		MainActivity main = openMain();
		follow(topPage(main), Config.getUrlHost() + "/message/list");
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
	}

	private static ListView list(MessageListActivity activity) {
		return (ListView) activity.findViewById(R.id.activity_message_list_listview);
	}

	/**
	 * Reports hidden or gone views as empty, so a badge that is not shown compares equal to ""
	 * rather than to whatever text it still holds.
	 */
	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/**
	 * Waits until the adapter exists and holds exactly rows entries, so the expected number must
	 * be exact; a list that overshoots never satisfies the wait.
	 */
	private void loaded(MessageListActivity activity, int rows) {
		waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == rows);
	}

	/**
	 * Queries the local conversation table with every filter argument null, which these tests use
	 * to count all stored conversations.
	 */
	private List<MessageListInfo> stored() {
		return new MessageListBLL(app).query(null, null, null, null);
	}

	@Test
	public void theListShowsEachConversationAndKeepsIt() {
		signIn("T1", "u1");
		MessageListActivity activity = open();
		assertEquals("私信列表", ((TextView) activity.findViewById(R.id.activity_message_list_txt_title)).getText().toString());
		loaded(activity, 2);
		// Row 0 is Bob even though Ann's message was seeded first; his single pic message gives an
		// unread count of 1.
		View bob = list(activity).getAdapter().getView(0, null, list(activity));
		assertEquals("Bob", text(bob, R.id.view_message_list_item_tv_name));
		assertEquals("[图片]", text(bob, R.id.view_message_list_item_tv_type));
		assertEquals("1", text(bob, R.id.view_message_list_item_tv_unread));
		View ann = list(activity).getAdapter().getView(1, null, list(activity));
		assertEquals("hello", text(ann, R.id.view_message_list_item_tv_type));
		// The date line shows the raw sendAt number of the server's first u1-u2 message as a
		// string, not a formatted date.
		assertEquals(String.valueOf(server.conversation("u1", "u2").get(0).sendAt),
				text(ann, R.id.view_message_list_item_tv_dateline));
		assertEquals(2, stored().size());
	}

	@Test
	public void withoutAUserIdItIsFetchedFirst() {
		// With an empty user id the screen must fetch the profile for token T1 before loading;
		// userid becoming u1 in token_file proves the fetch ran and was saved.
		signIn("T1", "");
		MessageListActivity activity = open();
		loaded(activity, 2);
		assertEquals("u1", app.getSharedPreferences("token_file", 0).getString("userid", ""));
	}

	@Test
	public void withTheServerDownOrItsReplyCutOffTheStoredRowsShowAndAToast() {
		signIn("T1", "u1");
		// Stored locally before opening; neither the down server nor the cut-off reply supplies
		// rows, so the single row seen must come from this entry.
		MessageListInfo kept = new MessageListInfo();
		kept.setSender_id("u9");
		kept.setNickname("Old");
		new MessageListBLL(app).insertData("u1", kept);
		// First pass has the server refusing, second has it up but cutting its reply short; both
		// must fall back to the stored row and toast the same failure text. The toast is reset
		// each pass so the one read belongs to that pass.
		for (boolean down : new boolean[] { true, false }) {
			server.setDown(down);
			server.setCutOff(!down);
			ShadowToast.reset();
			MessageListActivity activity = open();
			loaded(activity, 1);
			waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("Old", text(list(activity).getAdapter().getView(0, null, list(activity)), R.id.view_message_list_item_tv_name));
		}
	}

	@Test
	public void aTapOpensTheChatAndClearsTheUnreadCount() {
		signIn("T1", "u1");
		MessageListActivity activity = open();
		loaded(activity, 2);
		// Position 1 is Ann's u2 conversation, below Bob's on top.
		list(activity).performItemClick(null, 1, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("u2", ((MessageListInfo) chat.getSerializableExtra("start_chat_view")).getSender_id());
		// The badge must vanish on screen and the stored un_read_count for u2 become the string 0,
		// so both the adapter item and the table are updated.
		assertEquals("", text(list(activity).getAdapter().getView(1, null, list(activity)), R.id.view_message_list_item_tv_unread));
		assertEquals("0", new MessageListBLL(app).query("sender_id=?", new String[] { "u2" }, null, null).get(0).getUn_read_count());
	}

	@Test
	public void aLongPressDeletesTheConversationEverywhereOrToastsARefusal() {
		signIn("T1", "u1");
		// A local chat record between u1 and u2 that a successful delete must remove along with
		// the list row and the server conversation.
		MessageInfo record = new MessageInfo();
		record.set_id("r1");
		record.setBelong("u1");
		record.setOwner("u2");
		record.setTarget("u1");
		new MessageRecordBLL(app).insertData(record);
		MessageListActivity activity = open();
		loaded(activity, 2);
		idle();
		// A long press on the second row, as a finger makes it: the menu opens, and no chat.
		View second = list(activity).getChildAt(1);
		// Presses at the vertical middle of the second row so the touch lands inside it; x of 10
		// keeps it near the left edge.
		float y = second.getTop() + second.getHeight() / 2f;
		list(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Advancing the clock past tap timeout plus long-press timeout lets the long press fire
		// before the finger lifts; a shorter wait would make the gesture a tap that opens the
		// chat.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		list(activity).dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> list(activity).getAdapter().getCount() == 1);
		assertTrue(server.conversation("u1", "u2").isEmpty());
		// One conversation stays stored, the record table is empty and the server conversation is
		// gone, so the delete reaches all three places.
		assertEquals(1, stored().size());
		assertTrue(new MessageRecordBLL(app).query(null, null, null, null).isEmpty());

		// With the server reset, deleting row 0 is refused: the failure toast appears and the
		// adapter still holds one row.
		server.reset();
		// Calls the long-click listener directly, skipping the touch sequence used above.
		list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "会话删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list(activity).getAdapter().getCount());
	}

	@Test
	public void theListBroadcastRaisesAKnownSenderOrAddsANewOneOnTop() {
		signIn("T1", "u1");
		MessageListActivity activity = open();
		loaded(activity, 2);
		// A broadcast for known sender u2 updates Ann's row in place at position 1: her count of 1
		// plus the broadcast's 1 shows 2, and the content line shows the new text.
		activity.sendBroadcast(listBroadcast("u2", "again"));
		idle();
		View ann = list(activity).getAdapter().getView(1, null, list(activity));
		assertEquals("2", text(ann, R.id.view_message_list_item_tv_unread));
		assertEquals("again", text(ann, R.id.view_message_list_item_tv_type));

		// Unknown sender u4 adds a third row at the top, named from the broadcast's nickname, and
		// it is stored as well.
		activity.sendBroadcast(listBroadcast("u4", "first"));
		idle();
		assertEquals(3, list(activity).getAdapter().getCount());
		assertEquals("Dan", text(list(activity).getAdapter().getView(0, null, list(activity)), R.id.view_message_list_item_tv_name));
		assertEquals(3, stored().size());
	}

	/**
	 * Builds the intent the list screen listens for, limited to this app's package, with the
	 * refresh flag set as it is for a chat that is not open.
	 */
	private Intent listBroadcast(String sender, String content) {
		MessageListInfo info = new MessageListInfo();
		info.set_id("x" + sender);
		info.setSender_id(sender);
		info.setNickname("Dan");
		info.setContent(content);
		info.setContent_type("text");
		info.setUn_read_count("1");
		return new Intent("com.cylalix.ic.messagelist.receiver.action").setPackage(app.getPackageName())
				.putExtra("message_list_info", info).putExtra("refresh_message_list_un_read_count", true);
	}
}
