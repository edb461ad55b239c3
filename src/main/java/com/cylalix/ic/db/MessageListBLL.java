/*
 * Maps message list entries to and from the messagelist table and passes every statement to a
 * MyDAL that opens and closes the database on each call. Insert and update write the same eight
 * columns, and the owning user id is supplied separately from the entry. Queries go to
 * MyDAL.queryMessageList, which does not read userid back into the entries.
 */
package com.cylalix.ic.db;

import android.content.ContentValues;
import android.content.Context;

import com.cylalix.ic.entity.MessageListInfo;

import java.util.List;

public class MessageListBLL {

    private Context context;
    private MyDAL myDAL;

    public MessageListBLL(Context context) {
        this.context = context;
        myDAL = new MyDAL(context);
    }

    public void insertData(String userId, MessageListInfo info) {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("msgid", info.get_id());
        values.put("content", info.getContent());
        values.put("content_type", info.getContent_type());
        values.put("send_at", info.getSend_at());
        values.put("sender_id", info.getSender_id());
        values.put("nickname", info.getNickname());
        values.put("un_read_count", info.getUn_read_count());

        myDAL.insertData(DBHelper.MESSAGE_LIST_NAME, values);
    }

    /**
     * Passing null for the where clause and its arguments deletes every row of the table.
     */
    public void deleteData() {
        myDAL.deleteData(DBHelper.MESSAGE_LIST_NAME, null, null);
    }

    public void deleteData(String whereClause, String[] whereArgs) {
        myDAL.deleteData(DBHelper.MESSAGE_LIST_NAME, whereClause, whereArgs);
    }

    public void updateData(String userId, MessageListInfo info ,String whereClause, String[] whereArgs) {
        ContentValues values = new ContentValues();

        values.put("userid", userId);
        values.put("msgid", info.get_id());
        values.put("content", info.getContent());
        values.put("content_type", info.getContent_type());
        values.put("send_at", info.getSend_at());
        values.put("sender_id", info.getSender_id());
        values.put("nickname", info.getNickname());
        values.put("un_read_count", info.getUn_read_count());
        myDAL.updateData(DBHelper.MESSAGE_LIST_NAME, values, whereClause, whereArgs);
    }

    /**
     * Only one column is set. whereArgs[0] is bound to its new value, and the remaining elements
     * bind the placeholders in whereClause. Example: ("un_read_count", "msgid=?", {"0", "42"})
     * runs update messagelist set un_read_count=? where msgid=? with 0 and 42.
     */
    public void updateColumns(String columnName, String whereClause, String[] whereArgs) {
        String sql = "update " + DBHelper.MESSAGE_LIST_NAME + " set " + columnName + "=? where " + whereClause;

        myDAL.execSQL(sql, whereArgs);
    }

    public List<MessageListInfo> query(String selection, String[] selectionArgs, String orderBy, String limit) {
        return myDAL.queryMessageList(DBHelper.MESSAGE_LIST_NAME, selection, selectionArgs, orderBy, limit);
    }
}
