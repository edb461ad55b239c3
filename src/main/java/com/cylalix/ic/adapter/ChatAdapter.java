/*
 * Binds a list of chat messages to a ListView, inflating a new row for every position and choosing
 * one of two row layouts by comparing each message's belong and owner fields. Each row loads its
 * avatar, and for image messages the media, through one SyncImageLoader shared by the adapter,
 * using URLs built from Config.getUrlHost(). Tapping an avatar opens MainActivity for that uid,
 * and tapping an image bubble opens ImageZoomFragmentActivity. Long-pressing a bubble builds a
 * context menu whose delete item calls into ChatActivity, so the context must be a ChatActivity.
 * notifyDataSetChanged(boolean) sets the ListView transcript mode before refreshing, which decides
 * whether the list jumps to the bottom.
 */
package com.cylalix.ic.adapter;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.ic.ChatActivity;
import com.cylalix.ic.ImageZoomFragmentActivity;
import com.cylalix.ic.MainActivity;
import com.cylalix.ic.R;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.config.IMStaticAttribute;
import com.cylalix.ic.entity.MessageInfo;
import com.cylalix.ic.util.StringUtil;
import com.cylalix.ic.util.SyncImageLoader;
import com.cylalix.ic.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面的 ListView Adapter
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load images, start activities and reach the clipboard; the delete menu
     * item also casts it to ChatActivity.
     */
    private Context context;
    /**
     * The caller's list is stored as is, so the caller's additions or removals show up after a
     * notifyDataSetChanged call.
     */
    private List<MessageInfo> data;
    /**
     * Used only as the context menu header, for every message including the user's own.
     */
    private String nickName;
    /**
     * Kept only so notifyDataSetChanged(boolean) can change its transcript mode.
     */
    private ListView listView; //所属ListView
    /**
     * One loader instance serves every row, for both avatars and message images.
     */
    private SyncImageLoader mSyncImageLoader;

    public ChatAdapter(Context context, String contactUserNickName, List<MessageInfo> data, ListView listView) {
        super();
        this.context = context;
        this.nickName = contactUserNickName;
        this.data = data;
        this.listView = listView;
        mSyncImageLoader = new SyncImageLoader();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View retView ;

        // convertView is not reused: each call inflates a new row, so no state from an earlier row
        // carries over.
        MessageInfo messageInfo = data.get(position);


        // When belong equals owner the "myself" layout is used; a null belong would throw here.
        if (messageInfo.getBelong().equals(messageInfo.getOwner())) {
            //显示自己消息内容

            retView = LayoutInflater.from(context).inflate(R.layout.activity_chat_list_item_myself, null, true);

            showMySelfView(retView, messageInfo, position);

        } else {
            //显示对方消息内容

            retView = LayoutInflater.from(context).inflate(R.layout.activity_chat_list_item_otherself, null, true);

            showOtherself(retView, messageInfo, position);

        }



        // Only the last row gets the extra bottom space of 25 pixels. For example, with 3 messages
        // only position 2 is padded. Because rows are inflated fresh each time, a row that stops
        // being last does not keep the padding.
        if (position == data.size()-1) {
            //最后一项 增加一定的空白
            if (SystemUtil.getSystemVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // setPaddingRelative exists only from API 17, which is why getView carries
                // @TargetApi(JELLY_BEAN_MR1).
                retView.setPaddingRelative(0, 0, 0, 25);
            } else {
                retView.setPadding(0, 0, 0, 25);
            }
        }


        return retView;
    }


    /**
     * Fills an inflated "myself" row: either text or image content, the avatar of the message's
     * belong user, and the click and long-press handlers.
     */
    private void showMySelfView(View myselfView, MessageInfo messageInfo, int position) {
        LinearLayout ll_content_bg = (LinearLayout) myselfView.findViewById(R.id.activity_chat_list_item_receivercontent_bg);
        TextView tv_time = (TextView) myselfView.findViewById(R.id.activity_chat_list_item_tv_time);
        ImageView iv_avatar = (ImageView) myselfView.findViewById(R.id.activity_chat_list_item_receivereravatar);
        ImageView iv_loading = (ImageView) myselfView.findViewById(R.id.activity_chat_list_item_anim_loading);
        TextView tv_content_text = (TextView) myselfView.findViewById(R.id.activity_chat_list_item_receivercontent_tv);
        ImageView iv_content_img = (ImageView) myselfView.findViewById(R.id.activity_chat_list_item_receivercontent_img);

        String contentType = messageInfo.getContent_type();


        // For a content type that is neither text nor image, both views keep their layout
        // defaults.
        if (contentType.equals(IMStaticAttribute.CONTENT_TYPE_TEXT)) {
            //显示文字内容
            iv_content_img.setVisibility(View.GONE);
            tv_content_text.setText(messageInfo.getContent());
        } else if (contentType.equals(IMStaticAttribute.CONTENT_TYPE_IMAGE)) {
            //显示图片内容
            tv_content_text.setVisibility(View.GONE);
            // The image URL is the host, then "/media/", the message content, and "?source=1". For
            // example, content "abc" gives host + "/media/abc?source=1".
            mSyncImageLoader.loadImage(context, Config.getUrlHost() + "/media/" + messageInfo.getContent() + "?source=1", iv_content_img, null);
        }


        // In this layout the avatar is looked up by belong, which equals owner here.
        mSyncImageLoader.loadImage(context, Config.getUrlHost() + "/avatar/" + messageInfo.getBelong(), iv_avatar, null);


        contentBubbleClickListener(ll_content_bg, messageInfo);
        avatarClickListener(iv_avatar, messageInfo.getBelong());


        //长按功能 复制消息
        ll_content_bg.setOnCreateContextMenuListener(new MyOnCreateContextMenuListener(messageInfo));
    }



    /**
     * Fills an inflated row from the other party. It works like showMySelfView, but it also shows
     * a progress bar while an image message loads, and it looks up the avatar by owner.
     */
    private void showOtherself(View otherselfView, MessageInfo messageInfo, int position) {
        LinearLayout ll_content_bg = (LinearLayout) otherselfView.findViewById(R.id.activity_chat_list_item_sendercontent_bg);
        TextView tv_time = (TextView) otherselfView.findViewById(R.id.activity_chat_list_item_tv_time);
        ImageView iv_avatar = (ImageView) otherselfView.findViewById(R.id.activity_chat_list_item_senderavatar);
        TextView tv_content_text = (TextView) otherselfView.findViewById(R.id.activity_chat_list_item_sendercontent_tv);
        ImageView iv_content_img = (ImageView) otherselfView.findViewById(R.id.activity_chat_list_item_sendercontent_img);
        // Declared final so the anonymous download listener below can hide it.
        final ProgressBar progressBar = (ProgressBar) otherselfView.findViewById(R.id.activity_chat_list_item_sender_progress);

        progressBar.setMax(100);

        String contentType = messageInfo.getContent_type();


        if (contentType.equals(IMStaticAttribute.CONTENT_TYPE_TEXT)) {
            //显示文字内容
            iv_content_img.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tv_content_text.setText(messageInfo.getContent());
        } else if (contentType.equals(IMStaticAttribute.CONTENT_TYPE_IMAGE)) {
            //显示图片内容
            tv_content_text.setVisibility(View.GONE);
            // The bar starts visible and is hidden by either main-thread callback. onDownLoading
            // ignores percent, so the bar does not advance while loading.
            progressBar.setVisibility(View.VISIBLE);
            mSyncImageLoader.loadImage(context,
                    Config.getUrlHost() + "/media/" + messageInfo.getContent() + "?source=1",
                    iv_content_img,
                    new SyncImageLoader.OnImageDownLoadListener() {
                        @Override
                        public void onDownLoading(int percent) {

                        }

                        @Override
                        public void onDownLoadSuccessed() {

                        }

                        @Override
                        public void onDownLoadFailed(int statusCode) {

                        }

                        // Only the two main-thread callbacks touch the bar. View changes must
                        // happen on the UI thread.
                        @Override
                        public void onDownLoadSuccessedOnMainThread(int code) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onDownLoadFailedOnMainThread() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
            );
        }


        mSyncImageLoader.loadImage(context, Config.getUrlHost() + "/avatar/" + messageInfo.getOwner(), iv_avatar, null);



        contentBubbleClickListener(ll_content_bg, messageInfo);


        avatarClickListener(iv_avatar, messageInfo.getOwner());


        //长按功能 复制消息
        ll_content_bg.setOnCreateContextMenuListener(new MyOnCreateContextMenuListener(messageInfo));
    }


    /**
     * 头像点击事件
     * @param iv_avatar 头像控件
     * @param uid 点击头像跳转到那个个人主页的 UID
     */
    private void avatarClickListener(ImageView iv_avatar, final String uid) {
        // uid is captured as final so the listener can read it when the avatar is clicked.
        iv_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转MainActivity界面，显示某个 UID 的终端用户动态

                Intent intent = new Intent(context, MainActivity.class);
                // The "from" extra tells MainActivity how it was started; the uid extra names
                // whose activity feed to show.
                intent.putExtra(IMStaticAttribute.START_MAIN_ACTIVITY_FROM_KEY, IMStaticAttribute.START_MAIN_ACTIVITY_FROM_VALUE_1);
                intent.putExtra(IMStaticAttribute.START_MAIN_ACTIVITY_UID_KEY, uid);
                context.startActivity(intent);
            }
        });
    }


    /**
     * 消息气泡点击事件
     * @param ll_content_bg
     */
    private void contentBubbleClickListener(LinearLayout ll_content_bg, final MessageInfo info) {
        // The content type is read once when the listener is attached, not on each click.
        final String contentType = info.getContent_type();
        ll_content_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text bubbles take no action on a short click; only image bubbles open the zoom
                // view.
                if (contentType.equals(IMStaticAttribute.CONTENT_TYPE_TEXT)) {
                    //文字内容点击处理
                } else if (contentType.equals(IMStaticAttribute.CONTENT_TYPE_IMAGE)) {
                    //图片内容点击处理，跳转显示大图
                    scanBigImage(info);
                }
            }
        });
    }



    // 长按消息弹出菜单
    class MyOnCreateContextMenuListener implements View.OnCreateContextMenuListener{

        /**
         * Each bubble gets its own listener holding its message, so the menu acts on that message.
         */
        private MessageInfo messageInfo;

        public MyOnCreateContextMenuListener(MessageInfo messageInfo) {
            this.messageInfo = messageInfo;
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            String contentType = messageInfo.getContent_type();

            contextMenu.setHeaderTitle(nickName);

            // The delete item is added for every content type.
            MenuItem delete_menuItem = contextMenu.add("删除消息");

            delete_menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    //执行删除操作
                    ((ChatActivity)context).deleteMessage(messageInfo.get_id());

                    // Returning false leaves the click unconsumed, so Android still passes it to
                    // the activity's onContextItemSelected.
                    return false;
                }
            });


            // The copy item is offered only for text messages.
            if (contentType.equals(IMStaticAttribute.CONTENT_TYPE_TEXT)) {
                //文字复制功能
                MenuItem copy_menuItem = contextMenu.add("复制消息");
                copy_menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        copyMessage(messageInfo.getContent());
                        return false;
                    }
                });
            }



        }
    }




    /**
     * 复制消息
     * @param content 消息的内容
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyMessage(String content) {
        // Null or empty content copies nothing and shows no toast. The clipboard class used needs
        // API 11, hence @TargetApi(Build.VERSION_CODES.HONEYCOMB).
        if (!StringUtil.isEmpty(content)) {
            // This is android.content.ClipboardManager, which needs API 11.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(content);
            Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * 显示大图
     * @param messageInfo
     */
    private void scanBigImage(MessageInfo messageInfo) {

        // Builds a one-element list whose single String[2] holds the same media URL twice.
        // ImageZoomPageAdapter turns each array into one page, so the viewer shows one page.
        ArrayList<String[]> al = new ArrayList<>();

        String[] urls = new String[2];

        urls[0] = Config.getUrlHost() + "/media/" + messageInfo.getContent() + "?source=1";
        urls[1] = Config.getUrlHost() + "/media/" + messageInfo.getContent() + "?source=1";

        al.add(urls);

        Intent intent = new Intent(context, ImageZoomFragmentActivity.class);
        // The ArrayList of String arrays is Serializable, so it can travel as an Intent extra.
        intent.putExtra("al",al);
        // Index 0 opens the viewer on the only page.
        intent.putExtra(ImageZoomFragmentActivity.KEY_INDEX, 0);
        context.startActivity(intent);
    }



    /**
     * 刷新聊天区域
     * @param scrollTodown true 滚动至底部;
     */
    public void notifyDataSetChanged(boolean scrollTodown) {
        // ALWAYS_SCROLL makes the ListView scroll to the last row when the data changes; DISABLED
        // keeps the current scroll position. The mode stays set until the next call, so a plain
        // notifyDataSetChanged() later reuses it.
        if (scrollTodown) {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        notifyDataSetChanged();
    }
}
