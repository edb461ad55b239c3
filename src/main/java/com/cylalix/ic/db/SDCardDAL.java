/*
 * Performs single operations on the web cache index database that SDCardDBHelper keeps under the
 * app's cache directory. Each public method locks the SDCardDAL class, opens the database, runs
 * one statement and closes it again. Calls are serialised across SDCardDAL instances but not
 * against MyDAL, which uses a different lock and database.
 */
package com.cylalix.ic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylalix.ic.entity.WebCacheInfo;

public class SDCardDAL {

    private Context context;
    private SDCardDBHelper mSDCardDBHelper;
    private SQLiteDatabase mDatabase;

    public SDCardDAL(Context context) {
        this.context = context;
        mSDCardDBHelper = SDCardDBHelper.getInstance(context);
    }

    /**
     * The helper reuses its handle only while it is open. Every method closes it afterwards, so in
     * practice each call opens the file again.
     */
    private void open() {
        mDatabase = mSDCardDBHelper.open();
    }

    private void close() {
        if (mSDCardDBHelper != null) {
            mSDCardDBHelper.close();
            mDatabase = null;
        }
    }

    public void insertData(String tableName, ContentValues values) {
        synchronized (SDCardDAL.class) {
            open();
            mDatabase.insert(tableName, null, values);
            close();
        }
    }

    public void deleteData(String tableName, String whereClause, String[] whereArgs) {
        synchronized (SDCardDAL.class) {
            open();
            mDatabase.delete(tableName, whereClause, whereArgs);
            close();
        }
    }

    public void updateData(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (SDCardDAL.class) {
            open();
            mDatabase.update(tableName, values, whereClause, whereArgs);
            close();
        }
    }

    public void execSQL(String sql, Object[] binArgs) {
        synchronized (SDCardDAL.class) {
            open();
            mDatabase.execSQL(sql, binArgs);
            close();
        }
    }

    /**
     * Looks up the cache entry whose url matches exactly, with the url bound as an argument. With
     * no match it returns null. With several matches only the first row the cursor yields is
     * returned, and no order is requested. The cursor and database are closed on both paths before
     * returning.
     */
    public WebCacheInfo queryOneData(String tableName, String url) {
        synchronized (SDCardDAL.class) {
            open();
            String selection = "url=?";
            Cursor cursor = mDatabase.query(tableName, null, selection, new String[] { url }, null, null, null, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            if (count != 0) {
                WebCacheInfo mWebCacheInfo = new WebCacheInfo();

                mWebCacheInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                mWebCacheInfo.setMimetype(cursor.getString(cursor.getColumnIndex("mimetype")));
                mWebCacheInfo.setSdcardpath(cursor.getString(cursor.getColumnIndex("sdcardpath")));
                mWebCacheInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
                cursor.close();
                close();
                return mWebCacheInfo;
            } else {
                cursor.close();
                close();
                return null;
            }
        }
    }
}
