/*
 * Shows the user's private-message conversations, fetched from the server and mirrored into a
 * local table so a failed request can still show the last saved list. On creation it registers the
 * update receiver, then either loads page "1" directly or first fetches and stores the user id
 * when none is saved. The shared data list backs the adapter: a tap opens ChatActivity and zeroes
 * the unread count, a long press offers to delete the conversation on the server and locally, and
 * broadcasts update or insert entries. The receiver is unregistered in onDestroy.
 */
package com.cylalix.ic;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.ic.adapter.MessageListAdapter;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.config.IMStaticAttribute;
import com.cylalix.ic.db.MessageListBLL;
import com.cylalix.ic.db.MessageRecordBLL;
import com.cylalix.ic.dialog.LoadingDialog;
import com.cylalix.ic.entity.MessageListInfo;
import com.cylalix.ic.util.HttpRequestUtil;
import com.cylalix.ic.util.LogUtil;
import com.cylalix.ic.util.ParseJsonUtil;
import com.cylalix.ic.util.StringUtil;

import java.util.List;

public class MessageListActivity extends BaseActivity{
	/**初始化组件**/
	private TextView tv_title;
	private RelativeLayout rl_back;
	private ListView listview;
	/**设置无数据的情况**/
	private LinearLayout empty_view;
	
	/**消息列表数据解析适配器**/
	private MessageListAdapter mMessageListAdapter;
	/**消息列表数据操作**/
	private MessageListBLL messageListBLL;
	/**数据库操作**/
	private MessageRecordBLL messageRecordBLL;
	/**
	 * List shared by the adapter, the click handlers and the receiver; it stays null until a list
	 * request returns, and the tap and broadcast handlers do nothing while it is null.
	 */
	private List<MessageListInfo> data;
	
	/**
	 * Registered in init and unregistered in onDestroy, so updates arrive only while this screen
	 * exists.
	 */
	private MessageListReceiver messageListReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		
		init();
	}
	
	private void init() {
		messageListBLL = new MessageListBLL(this);
		messageRecordBLL = new MessageRecordBLL(this);
		/**消息列表更新**/
		messageListReceiver = new MessageListReceiver();
		IntentFilter messageFilter = new IntentFilter();
		messageFilter.addAction(IMStaticAttribute.MESSAGE_LIST_BROADCASD_RECEIVER_ACTION);
		// From API 33 a receiver registered at runtime must state whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps it to broadcasts sent from inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageListReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageListReceiver, messageFilter);
		}
		
		bindView();
		setListener();
	}
	
	private void bindView() {
		rl_back = (RelativeLayout) findViewById(R.id.activity_message_list_layout_back);
		tv_title = (TextView) findViewById(R.id.activity_message_list_txt_title);
		listview = (ListView) findViewById(R.id.activity_message_list_listview);
		
		tv_title.setText("私信列表");
		
		/**无数据时设置**/
		empty_view = (LinearLayout) findViewById(R.id.empty_view);
		listview.setEmptyView(empty_view);
		
		// An empty id means it was never fetched; requestUserId then loads the list itself after
		// storing it, so each path starts exactly one list request.
		String user_id = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE).getString("userid", "");
		if(StringUtil.isEmpty(user_id)){
			requestUserId();
		}else{
			// The dialog opened here is closed by the list request's callbacks.
			LoadingDialog.showLoadingDialog(this);
			requestMessageList("1"); 				//申请私信列表
		}
	}
	
	private void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(data != null){
					Intent intent = new Intent(MessageListActivity.this, ChatActivity.class);
					intent.putExtra(IMStaticAttribute.CHAT_VIEW_FROM_KEY,IMStaticAttribute.CHAT_VIEW_FROM_VALUE_1);
					intent.putExtra(IMStaticAttribute.MESSAGE_LIST_START_CHAT_VIEW_KEY,data.get(position));			 
				 
					startActivity(intent);  
					
					// Clears the badge in memory and redraws, then writes the zero for that
					// sender's row so a list rebuilt from the local table also shows it as read.
					data.get(position).setUn_read_count("0");
					updateView();
					messageListBLL.updateColumns("un_read_count", "sender_id=?", new String[]{"0", data.get(position).getSender_id()});
				}
			}
		});
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showMenu(position);
				// Consumed, so the press does not also open the chat as a tap.
				return true;
			}
		});
	}
	
	private void requestUserId() {
		LoadingDialog.showLoadingDialog(this);
		HttpRequestUtil.requestUserId(this, Config.getUrlHost() + "/user/myid", new HttpRequestUtil.OnRequestResultListener() {
			
			@Override
			public Object parseData(String data) {
				return ParseJsonUtil.parseUserId(data);
			}
			
			@Override
			public void onRequestSuccessed(Object result) {
				// The id is committed under "userid" before the list request because the list's
				// parseData and fallback paths read that key back.
				if(result != null){
					String userId = (String) result;
					SharedPreferences sharedPreferences = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE);
					SharedPreferences.Editor et = sharedPreferences.edit();
					et.putString("userid", userId);
					et.commit();
					
					requestMessageList("1");
				} else {
					LoadingDialog.cancelLoadingDialog();
				}
			}

			@Override
			public void onError() {
				LoadingDialog.cancelLoadingDialog();
			}

			@Override
			public void onRequestFailed(int statusCode, Object result) {
				LoadingDialog.cancelLoadingDialog();
			} 
			
		});
	}
	
	private void requestMessageList(String page) {
		HttpRequestUtil.requestMessageList(this, Config.getUrlHost() + "/message/list", page, new HttpRequestUtil.OnRequestResultListener() {

			@Override
			public Object parseData(String data) {
				LogUtil.e(data);
				// Replaces the whole local table with the fresh list, tagging every row with the
				// stored user id, before the result reaches onRequestSuccessed.
				List<MessageListInfo> list = ParseJsonUtil.parseMessageList(data);
				messageListBLL.deleteData();
				String user_id = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE).getString("userid", "");
				for(MessageListInfo tmp : list){
					messageListBLL.insertData(user_id, tmp);
				}
				return list;
			}

			@Override
			public void onRequestSuccessed(Object result) {
				if (result != null) {
					// The parsed list becomes the shared data, so later taps, deletes and
					// broadcasts change what the adapter draws.
					data = (List<MessageListInfo>) result;
					
					if(data != null){
						mMessageListAdapter = new MessageListAdapter(MessageListActivity.this, data);
						listview.setAdapter(mMessageListAdapter);
						
						LoadingDialog.cancelLoadingDialog();
					}
				}
			}

			@Override
			public void onError() {
				// Network error: rebuild the list from rows saved for this user and show a failure
				// toast; onRequestFailed does the same without the toast.
				String user_id = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE).getString("userid", "");
				data = messageListBLL.query("userid=?", new String[]{user_id}, null, null);
				mMessageListAdapter = new MessageListAdapter(MessageListActivity.this, data);
				listview.setAdapter(mMessageListAdapter);
				
				LoadingDialog.cancelLoadingDialog();
				Toast.makeText(MessageListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onRequestFailed(int statusCode, Object result) {
				LogUtil.d("statusCode: " + statusCode);
				String user_id = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE).getString("userid", "");
				data = messageListBLL.query("userid=?", new String[]{user_id}, null, null);
				mMessageListAdapter = new MessageListAdapter(MessageListActivity.this, data);
				listview.setAdapter(mMessageListAdapter);
				
				LoadingDialog.cancelLoadingDialog();
			}
		});
	}
	
	private void deleteChat(final String targetId){
		LoadingDialog.showLoadingDialog(this);
		HttpRequestUtil.deleteAllMessageList(this, Config.getUrlHost() + "/message/clear", targetId, new HttpRequestUtil.OnRequestResultListener(){
			@Override
			public Object parseData(String data) {
				LogUtil.e("deleteMessage: "+data);
				return ParseJsonUtil.parseDeleteMessage(data);
			}

			@Override
			public void onRequestSuccessed(Object result) {
				// The result from parseDeleteMessage is read as a Boolean; true means the server
				// cleared the conversation.
				if((Boolean)result){
					for(MessageListInfo tmp : data){
						if(tmp.getSender_id().equals(targetId)){
							// The loop breaks right after this removal, so the for-each never
							// advances over the changed list.
							data.remove(tmp);
							messageListBLL.deleteData("sender_id=?", new String[]{targetId});
							String userId = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE).getString("userid", "");
							// Removes this user's chat records in which the other party is either
							// the owner or the target.
							messageRecordBLL.deleteData("belong=? and (owner=? or target=?)", new String[]{userId, targetId, targetId});
							updateView();
							LoadingDialog.cancelLoadingDialog();
							break;
						}
					}
				}else{
					LoadingDialog.cancelLoadingDialog();
					Toast.makeText(MessageListActivity.this, "会话删除失败", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onRequestFailed(int statusCode, Object result) {
				LoadingDialog.cancelLoadingDialog();
				Toast.makeText(MessageListActivity.this, "会话删除失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError() {
				LoadingDialog.cancelLoadingDialog();
				Toast.makeText(MessageListActivity.this, "会话删除失败", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	/**
	 * The id is the list position; the entry is captured when the menu opens, and index 0, the
	 * only item, deletes that sender's conversation.
	 */
	public void showMenu(int id){
		final String[] items = {"删除会话"};
		final MessageListInfo info = data.get(id);
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(info.getNickname())
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						deleteChat(info.getSender_id());
						break;
				}
			}
		})
		.create();
		// Tapping outside closes the menu without deleting anything.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**更新私信列表未读消息的数量**/
	public class MessageListReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(data != null){
				MessageListInfo info = (MessageListInfo) intent.getSerializableExtra(IMStaticAttribute.MESSAGE_LIST_RECEIVER_ENTITY_KEY);
				// Defaults to true, so a broadcast without this extra counts as one more unread
				// message.
				final boolean isRefresh = intent.getBooleanExtra(IMStaticAttribute.REFRESH_MESSAGE_LIST_UN_READ_COUNT_KEY, true);
				boolean found = false;
				String user_id = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE).getString("userid", "");
				for(final MessageListInfo tmp : data){
					
					// Entries are matched by sender id; the match takes the newest message's id,
					// time, content and type, and its local row is rewritten.
					if(tmp.getSender_id().equals(info.getSender_id())){	//存在的情况下更新
						tmp.set_id(info.get_id());
						tmp.setSend_at(info.getSend_at());
						tmp.setContent(info.getContent());
						tmp.setContent_type(info.getContent_type());
						
						if(isRefresh){
							String un_read_count = tmp.getUn_read_count();
							// Example: an empty count becomes "1" and "4" becomes "5"; when
							// isRefresh is false the count is reset to "0" instead.
							if(StringUtil.isEmpty(un_read_count))un_read_count = "1";
							else un_read_count = (Integer.parseInt(un_read_count)+1)+"";
							tmp.setUn_read_count(un_read_count);
						}else{
							tmp.setUn_read_count("0");
						}
						
						messageListBLL.updateData(user_id, tmp, "sender_id=?", new String[]{info.getSender_id()});
						found = true;
						break;
					}
				} 
				
				// A sender not yet listed is saved and put at index 0, the top of the list.
				if(!found){//不存在的情况下插入
					messageListBLL.insertData(user_id, info);
					data.add(0, info);
				}
				updateView();
			}
		}
	}
	/**更新数据**/
	public void updateView(){
		// Before the first list response no adapter exists; changes to data then show once an
		// adapter is set.
		if(mMessageListAdapter != null)
			mMessageListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messageListReceiver != null) {
			unregisterReceiver(messageListReceiver);
		}
	}
}
