/*
 * Binds conversation summaries to list rows, reusing recycled rows through a ViewHolder kept in
 * the view's tag. Each row shows the nickname, a text preview or "[图片]" for images, an unread
 * badge, the send time and the sender's avatar.
 */
package com.cylalix.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.ic.R;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.config.IMStaticAttribute;
import com.cylalix.ic.entity.MessageListInfo;
import com.cylalix.ic.util.StringUtil;
import com.cylalix.ic.util.SyncImageLoader;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is stored without copying.
     */
    private List<MessageListInfo> list;

    public MessageListAdapter(Context context, List<MessageListInfo> data) {
        super();
        this.context = context;
        this.list = data;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers cannot fetch an item through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;

        // A new row is inflated and its child views are looked up once. A recycled row gets its
        // holder back from the tag instead.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_message_list_item, null, true);
            mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.view_message_list_item_tv_name);
            mViewHolder.tv_type = (TextView) convertView.findViewById(R.id.view_message_list_item_tv_type);
            mViewHolder.tv_unread = (TextView) convertView.findViewById(R.id.view_message_list_item_tv_unread);
            mViewHolder.tv_dateline = (TextView) convertView.findViewById(R.id.view_message_list_item_tv_dateline);
            mViewHolder.iv_head = (ImageView) convertView.findViewById(R.id.view_message_list_item_iv_head);
            mViewHolder.iv_state = (ImageView) convertView.findViewById(R.id.view_message_list_item_iv_state);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }


        mViewHolder.tv_name.setText(list.get(position).getNickname());

        String contentType = list.get(position).getContent_type();

        // The constant is on the left of equals, so a null content type matches neither branch
        // instead of throwing.
        if (IMStaticAttribute.CONTENT_TYPE_TEXT.equals(contentType)) {
            mViewHolder.tv_type.setText(list.get(position).getContent());
        } else if (IMStaticAttribute.CONTENT_TYPE_IMAGE.equals(contentType)) {
            mViewHolder.tv_type.setText("[图片]");
        }


        String un_read_count = list.get(position).getUn_read_count();
        // Parsing rules: null or empty gives 0. " 3 " parses to 3 after trim, but the badge shows
        // the original " 3 ". "x" throws, is logged, and leaves 0, which hides the badge.
        int unread = 0;
        try {
            if (!StringUtil.isEmpty(un_read_count)) {
                unread = Integer.parseInt(un_read_count.trim());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Visibility is set in both branches because a recycled row may still show an earlier
        // badge.
        if (unread > 0) {
            mViewHolder.tv_unread.setVisibility(View.VISIBLE);
            mViewHolder.tv_unread.setText(un_read_count);
        } else {
            mViewHolder.tv_unread.setVisibility(View.GONE);
        }

        mViewHolder.tv_dateline.setText(list.get(position).getSend_at());

        // A new loader is created on every getView call, unlike ChatAdapter's shared one.
        SyncImageLoader mSyncImageLoader = new SyncImageLoader();

        mSyncImageLoader.loadImage(context, Config.getUrlHost() + "/avatar/" + list.get(position).getSender_id(), mViewHolder.iv_head, null);

        return convertView;
    }




    /**
     * Caches a row's child views so getView skips repeated findViewById calls on recycled rows.
     */
    class ViewHolder {
        ImageView iv_state;
        ImageView iv_head;
        TextView tv_name;
        TextView tv_type;
        TextView tv_unread;
        TextView tv_dateline;
    }

}
