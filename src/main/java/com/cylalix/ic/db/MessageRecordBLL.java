/*
 * Maps chat message records to and from the messagerecord table through a MyDAL, with one open and
 * close per call. Insert and update write the same nine columns. The boolean is_last flag is
 * stored as an integer, and MyDAL.queryMessageRecord reverses that encoding on read.
 */
package com.cylalix.ic.db;

import android.content.ContentValues;
import android.content.Context;

import com.cylalix.ic.entity.MessageInfo;

import java.util.List;

public class MessageRecordBLL {

    private Context context;
    private MyDAL myDAL;

    public MessageRecordBLL(Context context) {
        this.context = context;
        myDAL = new MyDAL(context);
    }

    public void insertData(MessageInfo info) {
        ContentValues values = new ContentValues();
        values.put("msgid", info.get_id());
        values.put("belong", info.getBelong());
        values.put("content", info.getContent());
        values.put("content_type", info.getContent_type());
        values.put("owner", info.getOwner());
        values.put("target", info.getTarget());
        values.put("send_at", info.getSend_at());
        values.put("read_at", info.getRead_at());
        // The flag is stored inverted: true becomes 0 and false becomes 1. MyDAL decodes 0 as
        // true, so values round-trip, but raw SQL that filters for last messages must test
        // is_last=0.
        boolean isLast = info.isIs_last();
        if (isLast) {
            values.put("is_last", 0);
        } else {
            values.put("is_last", 1);
        }

        myDAL.insertData(DBHelper.MESSAGE_RECORD_NAME, values);
    }

    public void deleteData() {
        myDAL.deleteData(DBHelper.MESSAGE_RECORD_NAME, null, null);
    }

    public void deleteData(String whereClause, String[] whereArgs) {
        myDAL.deleteData(DBHelper.MESSAGE_RECORD_NAME, whereClause, whereArgs);
    }

    public void updateData(MessageInfo info ,String whereClause, String[] whereArgs) {
        ContentValues values = new ContentValues();

        values.put("msgid", info.get_id());
        values.put("belong", info.getBelong());
        values.put("content", info.getContent());
        values.put("content_type", info.getContent_type());
        values.put("owner", info.getOwner());
        values.put("target", info.getTarget());
        values.put("send_at", info.getSend_at());
        values.put("read_at", info.getRead_at());
        // This uses the same inverted is_last encoding as insertData, and both must stay in step
        // with the decoding in MyDAL.
        boolean isLast = info.isIs_last();
        if (isLast) {
            values.put("is_last", 0);
        } else {
            values.put("is_last", 1);
        }
        myDAL.updateData(DBHelper.MESSAGE_RECORD_NAME, values, whereClause, whereArgs);
    }

    /**
     * whereArgs[0] binds the new column value and later elements bind the placeholders in
     * whereClause. whereClause must not be empty, because it follows a literal where.
     */
    public void updateColumns(String columnName, String whereClause, String[] whereArgs) {
        String sql = "update " + DBHelper.MESSAGE_RECORD_NAME + " set " + columnName + "=? where " + whereClause;

        myDAL.execSQL(sql, whereArgs);
    }

    public List<MessageInfo> query(String selection, String[] selectionArgs, String orderBy, String limit) {
        return myDAL.queryMessageRecord(DBHelper.MESSAGE_RECORD_NAME, selection, selectionArgs, orderBy, limit);
    }

}
