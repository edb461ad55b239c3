/*
 * Runs insert, delete, update, raw SQL and query calls against the chat database held by the
 * shared DBHelper. Every public method locks on the MyDAL class, opens the database, does one
 * operation and closes the helper. Calls from any MyDAL instance therefore run one at a time, and
 * no connection is kept between them. The two query methods copy each cursor row into an entity
 * object and return a new list, which is empty when nothing matches.
 */
package com.cylalix.ic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cylalix.ic.entity.MessageInfo;
import com.cylalix.ic.entity.MessageListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天相关Sqlite基本操作封装
 */
public class MyDAL {

    private Context context;
    private DBHelper mDBHelper;
    /**
     * Set by open and cleared by close, so it is valid only inside one locked operation.
     */
    private SQLiteDatabase mDatabase;

    public MyDAL(Context context) {
        this.context = context;
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * If opening for writing throws SQLiteException, a read-only handle is used instead; queries
     * still work on it, but writes through it will fail.
     */
    private void open() {
        try {
            mDatabase = mDBHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            mDatabase = mDBHelper.getReadableDatabase();
        }
    }

    /**
     * Closing the helper closes the shared singleton connection. The class-wide lock in each
     * public method is what stops one MyDAL call from closing the database while another is using
     * it.
     */
    private void close() {
        if (mDBHelper != null) {
            mDBHelper.close();
            mDatabase = null;
        }
    }

    public void insertData(String tableName, ContentValues values) {
        synchronized (MyDAL.class) {
            open();
            mDatabase.insert(tableName, null, values);
            close();
        }
    }

    public void deleteData(String tableName, String whereClause, String[] whereArgs) {
        synchronized (MyDAL.class) {
            open();
            mDatabase.delete(tableName, whereClause, whereArgs);
            close();
        }
    }

    public void updateData(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (MyDAL.class) {
            open();
            mDatabase.update(tableName, values, whereClause, whereArgs);
            close();
        }
    }

    public void execSQL(String sql) {
        synchronized (MyDAL.class) {
            open();
            mDatabase.execSQL(sql);
            close();
        }
    }

    /**
     * binArgs are bound in order to the ? placeholders in sql, and the updateColumns methods in
     * the BLL classes depend on that order.
     */
    public void execSQL(String sql, Object[] binArgs) {
        synchronized (MyDAL.class) {
            open();
            mDatabase.execSQL(sql, binArgs);
            close();
        }
    }

    /**
     * Passing null for the columns returns all columns. Selection, order and limit are passed
     * through as SQL fragments, with limit as a string such as "20". Only seven columns are copied
     * into each entry; userid is not read.
     */
    public List<MessageListInfo> queryMessageList(String tableName, String selection, String[] selectionArgs, String orderBy, String limit) {
        synchronized (MyDAL.class) {
            List<MessageListInfo> list = new ArrayList<MessageListInfo>();
            MessageListInfo info;
            open();
            Cursor cursor = mDatabase.query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
            int count = cursor.getCount();
            // The loop runs exactly count times after moveToFirst, so with zero rows nothing is
            // read and an empty list is returned.
            cursor.moveToFirst();

            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    info = new MessageListInfo();
                    info.set_id(cursor.getString(cursor.getColumnIndex("msgid")));
                    info.setUn_read_count(cursor.getString(cursor.getColumnIndex("un_read_count")));
                    info.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                    info.setSender_id(cursor.getString(cursor.getColumnIndex("sender_id")));
                    info.setSend_at(cursor.getString(cursor.getColumnIndex("send_at")));
                    info.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    info.setContent_type(cursor.getString(cursor.getColumnIndex("content_type")));
                    list.add(info);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            close();
            return list;
        }
    }

    public List<MessageInfo> queryMessageRecord(String tableName, String selection, String[] selectionArgs, String orderBy, String limit) {
        synchronized (MyDAL.class) {
            List<MessageInfo> list = new ArrayList<MessageInfo>();
            MessageInfo info;
            open();
            Cursor cursor = mDatabase.query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
            int count = cursor.getCount();
            cursor.moveToFirst();

            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    info = new MessageInfo();
                    info.set_id(cursor.getString(cursor.getColumnIndex("msgid")));
                    info.setBelong(cursor.getString(cursor.getColumnIndex("belong")));
                    info.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    info.setContent_type(cursor.getString(cursor.getColumnIndex("content_type")));
                    info.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                    info.setTarget(cursor.getString(cursor.getColumnIndex("target")));
                    info.setSend_at(cursor.getString(cursor.getColumnIndex("send_at")));
                    info.setRead_at(cursor.getString(cursor.getColumnIndex("read_at")));
                    // Decoding matches MessageRecordBLL: a stored 0 becomes true, and 1 or any
                    // other value becomes false.
                    int isLast = cursor.getInt(cursor.getColumnIndex("is_last"));
                    if (isLast == 0) {
                        info.setIs_last(true);
                    } else {
                        info.setIs_last(false);
                    }
                    list.add(info);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            close();
            return list;
        }
    }
}
