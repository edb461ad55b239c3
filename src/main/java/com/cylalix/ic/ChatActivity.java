/*
 * Runs a chat screen with one partner over two copies of the same records, the MessageRecordBLL
 * table and the in-memory list the ChatAdapter shows, and every change is applied to both. Stored
 * rows appear first, then the page-1 reply replaces them. After that, pulls, sends and broadcasts
 * only add to the list, and a delete only removes from it. Config.msg_targetId names the open
 * partner for as long as the screen lives.
 */
package com.cylalix.ic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.ic.adapter.ChatAdapter;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.config.IMStaticAttribute;
import com.cylalix.ic.db.MessageRecordBLL;
import com.cylalix.ic.entity.MessageInfo;
import com.cylalix.ic.entity.MessageListInfo;
import com.cylalix.ic.util.HttpRequestUtil;
import com.cylalix.ic.util.ParseJsonUtil;
import com.cylalix.ic.util.StringUtil;
import com.cylalix.ic.view.PullToRefreshListView;

import java.util.List;

/**
 * One conversation: the stored records, then the server's newest page; pulling down loads older
 * pages, and a chat broadcast fetches what came after the last record.
 */
public class ChatActivity extends BaseActivity {

	/**
	 * Paths appended to Config.getUrlHost(); the record path serves both the paged request and the
	 * request for messages after a time.
	 */
	private static final String URL_RECORD = "/message/chat/";
	private static final String URL_SEND = "/message/send";
	private static final String URL_DELETE = "/message/delete";

	private String targetId;
	private String userId;
	/**
	 * The highest server page merged so far. It moves only on a successful, non-empty reply, so a
	 * failed or empty pull makes the next pull ask for the same page again.
	 */
	private int page = 1;
	/**
	 * The same list object the adapter shows, held oldest first: older pages go in at the front
	 * and new messages at the back, each change followed by notifyDataSetChanged.
	 */
	private List<MessageInfo> data;
	private ChatAdapter adapter;
	private MessageRecordBLL messageRecordBLL;
	private EditText et_content;
	private ChatReceiver chatReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		Intent intent = getIntent();
		String title;
		// There are two ways in: from the message list, with a serialized MessageListInfo whose
		// sender is the partner, or with two string extras for the title and the partner id.
		if (IMStaticAttribute.CHAT_VIEW_FROM_VALUE_1.equals(intent.getStringExtra(IMStaticAttribute.CHAT_VIEW_FROM_KEY))) {
			MessageListInfo info = (MessageListInfo) intent.getSerializableExtra(IMStaticAttribute.MESSAGE_LIST_START_CHAT_VIEW_KEY);
			targetId = info.getSender_id();
			title = info.getNickname();
		} else {
			title = intent.getStringExtra(IMStaticAttribute.SEND_MESSAGE_START_CHAT_VIEW_KEY_1);
			targetId = intent.getStringExtra(IMStaticAttribute.SEND_MESSAGE_START_CHAT_VIEW_KEY_2);
		}
		// Set for the life of the screen and emptied again in onDestroy.
		Config.msg_targetId = targetId;
		// The signed-in user's id; every table query and delete is scoped to it through the belong
		// column.
		userId = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE).getString("userid", "");

		((TextView) findViewById(R.id.activity_chat_txt_title)).setText(title);
		findViewById(R.id.activity_chat_layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_content = (EditText) findViewById(R.id.activity_chat_et_content);
		findViewById(R.id.activity_chat_btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(et_content.getText().toString());
			}
		});

		messageRecordBLL = new MessageRecordBLL(this);
		// Shows the stored conversation before any network reply; the partner id fills both the
		// owner and target slots so messages in either direction match.
		data = messageRecordBLL.query("belong=? and (owner=? or target=?)",
				new String[] { userId, targetId, targetId }, "send_at", null);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.activity_chat_listview);
		adapter = new ChatAdapter(this, title, data, listView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public boolean onRefresh() {
				requestRecords(page + 1);
				return true;
			}

			@Override
			public void onRefreshComplete() {
			}
		});

		// From API 33 a receiver registered at runtime must state whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
		chatReceiver = new ChatReceiver();
		IntentFilter filter = new IntentFilter(IMStaticAttribute.CHAT_BROADCASD_RECEIVER_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatReceiver, filter);
		}

		// The page-1 reply also discards the stored rows shown just above.
		requestRecords(1);
	}

	/**
	 * Page 1 replaces the stored conversation; a later page is put above what is shown, less the
	 * records already there.
	 */
	private void requestRecords(final int requestPage) {
		HttpRequestUtil.requestMessageRecord(this, Config.getUrlHost() + URL_RECORD, targetId,
				String.valueOf(requestPage), new RecordListener() {
					@Override
					public void onRequestSuccessed(Object result) {
						List<MessageInfo> records = (List<MessageInfo>) result;
						// Page 1 empties the table rows and the list before merging; an empty
						// later page means there is nothing older, so it returns before page is
						// advanced.
						if (requestPage == 1) {
							messageRecordBLL.deleteData("belong=? and (owner=? or target=?)",
									new String[] { userId, targetId, targetId });
							data.clear();
						} else if (records.isEmpty()) {
							return;
						}
						page = requestPage;
						// Pages are counted from the newest, so a message that came since shifts a
						// record already shown onto the older page.
						int at = 0;
						// at counts only the records inserted, so the page keeps its server order
						// at the top of the list: new records A, B and C land at indexes 0, 1 and
						// 2, and a record whose _id is already shown is skipped without moving at.
						for (MessageInfo info : records) {
							if (indexOf(info.get_id()) < 0) {
								messageRecordBLL.insertData(info);
								data.add(at++, info);
							}
						}
						// The flag is true only for page 1 and for appended messages, and false
						// when an older page or a delete changes the list.
						adapter.notifyDataSetChanged(requestPage == 1);
					}
				});
	}

	private void requestRecordsAfterLast() {
		// The lower bound is the send_at of the newest record, or "0" when the list is empty;
		// replies are checked by _id, so a repeated broadcast adds nothing twice.
		String last = data.isEmpty() ? "0" : data.get(data.size() - 1).getSend_at();
		HttpRequestUtil.requestMessageRecordAfterTime(this, Config.getUrlHost() + URL_RECORD, targetId,
				last, new RecordListener() {
					@Override
					public void onRequestSuccessed(Object result) {
						for (MessageInfo info : (List<MessageInfo>) result) {
							if (indexOf(info.get_id()) < 0) {
								messageRecordBLL.insertData(info);
								data.add(info);
							}
						}
						adapter.notifyDataSetChanged(true);
					}
				});
	}

	private void sendMessage(String text) {
		// Text that StringUtil.isEmpty rejects is never sent, and the field keeps it.
		if (StringUtil.isEmpty(text)) {
			return;
		}
		HttpRequestUtil.sendMessage(this, Config.getUrlHost() + URL_SEND, targetId, text,
				IMStaticAttribute.CONTENT_TYPE_TEXT, new ToastListener("消息发送失败") {
					@Override
					public Object parseData(String result) {
						return ParseJsonUtil.parseSendMessage(result);
					}

					@Override
					public void onRequestSuccessed(Object result) {
						// A reply the parser could not turn into a message shows the send-failure
						// toast, and the typed text stays in the field.
						if (result == null) {
							onError();
							return;
						}
						MessageInfo info = (MessageInfo) result;
						messageRecordBLL.insertData(info);
						data.add(info);
						// The field is cleared only after the server has answered with the
						// message.
						et_content.setText("");
						adapter.notifyDataSetChanged(true);
					}
				});
	}

	/**
	 * Deletes one message on the server, then from the list and the table.
	 */
	public void deleteMessage(final String msgId) {
		HttpRequestUtil.deleteMessage(this, Config.getUrlHost() + URL_DELETE, msgId, new ToastListener("消息删除失败") {
			@Override
			public Object parseData(String result) {
				return ParseJsonUtil.parseDeleteMessage(result);
			}

			@Override
			public void onRequestSuccessed(Object result) {
				// A false parse result shows the delete-failure toast and leaves both the list and
				// the table unchanged.
				if (!(Boolean) result) {
					onError();
					return;
				}
				// The removal from the list is guarded by the lookup; the table delete runs
				// whether or not the id is shown.
				int index = indexOf(msgId);
				if (index >= 0) {
					data.remove(index);
				}
				messageRecordBLL.deleteData("msgid=?", new String[] { msgId });
				adapter.notifyDataSetChanged(false);
			}
		});
	}

	/**
	 * A linear search by _id from the oldest record; every merge calls it once per incoming
	 * record, so merging n records into m shown costs up to n × m comparisons.
	 */
	private int indexOf(String msgId) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).get_id().equals(msgId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		Config.msg_targetId = "";
		// The receiver was registered in onCreate, so it must be unregistered here or Android
		// reports a leaked receiver.
		unregisterReceiver(chatReceiver);
		super.onDestroy();
	}

	/**
	 * Base for the request callbacks: a network failure or a rejected reply shows the
	 * constructor's failure text as a short toast, and subclasses supply parseData and
	 * onRequestSuccessed.
	 */
	private abstract class ToastListener implements HttpRequestUtil.OnRequestResultListener {
		private String failure;

		ToastListener(String failure) {
			this.failure = failure;
		}

		@Override
		public void onRequestFailed(int errorCode, Object errorData) {
			onError();
		}

		@Override
		public void onError() {
			Toast.makeText(ChatActivity.this, failure, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Record requests all parse the reply as a message record list, which is what lets
	 * requestRecords and requestRecordsAfterLast cast the result to List<MessageInfo>.
	 */
	private abstract class RecordListener extends ToastListener {
		RecordListener() {
			super("请求失败");
		}

		@Override
		public Object parseData(String result) {
			return ParseJsonUtil.parseMessageRecord(result);
		}
	}

	/**
	 * A push for this conversation: fetch what came after the last record.
	 */
	private class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestRecordsAfterLast();
		}
	}
}
