/*
 * Defines and owns the chat database, which has two tables: a summary list with one row per entry
 * and the individual message records. The data access class gets the one shared instance through
 * getInstance and opens and closes it around each operation. Moving from version 1 to 2 rebuilds
 * the list table and leaves the record table as it is.
 */
package com.cylalix.ic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天相关数据库辅助类
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper mDBHelper;

    private static final String DB_NAME = "icommunity.db3";
    public static final String MESSAGE_LIST_NAME = "messagelist";
    public static final String MESSAGE_RECORD_NAME = "messagerecord";

    private static final String CREATE_MESSAGE_LIST_TABLE = "create table if not exists "
        + MESSAGE_LIST_NAME + "(_id integer primary key autoincrement,"
        + "userid varchar(100),"
        + "msgid varchar(100),"
        + "content text,"
        + "content_type varchar(12),"
        + "send_at varchar(50),"
        + "sender_id varchar(100),"
        + "nickname varchar(50),"
        + "un_read_count varchar(3))";

    private static final String CREATE_MESSAGE_RECORD_TABLE = "create table if not exists " + MESSAGE_RECORD_NAME
        + "(_id integer primary key autoincrement,"
        + "msgid varchar(100),"
        + "belong varchar(100),"
        + "content text,"
        + "content_type varchar(12),"
        + "owner varchar(100),"
        + "target varchar(100),"
        + "send_at varchar(50),"
        + "read_at varchar(50),"
        + "is_last integer)";

    private static final String DROP_TABLE_MESSAGELIST = "drop table if exists " + MESSAGE_LIST_NAME;
    private static final String ADD_COLUMN_USERID = "alter table " + MESSAGE_LIST_NAME + " add userid varchar(100)";

    /**
     * Raising this number makes the framework call onUpgrade with the stored and new versions.
     * onUpgrade acts only when the stored version is 1.
     */
    private static final int CURRENT_VERSION = 2;

    /**
     * Double-checked lazy creation. Only the first caller's context is used to build the helper,
     * and every branch returns the same stored instance.
     */
    public static DBHelper getInstance(Context context) {
        if (mDBHelper == null) {
            synchronized (DBHelper.class) {
                if (mDBHelper == null) {
                    mDBHelper = new DBHelper(context, DB_NAME, null, CURRENT_VERSION);
                    return mDBHelper;
                }
            }
        } else {
            return mDBHelper;
        }

        return mDBHelper;
    }

    /**
     * The cursorFactory argument is not passed on; the superclass always receives null.
     */
    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MESSAGE_LIST_TABLE);
        db.execSQL(CREATE_MESSAGE_RECORD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();

            // Example: a database created at version 1 and opened with version 2 drops messagelist
            // and recreates it with the userid column, so its rows are lost, while messagerecord
            // keeps its rows. Errors are printed and swallowed, and without
            // setTransactionSuccessful this transaction is not committed.
            if (oldVersion == 1) {
                db.execSQL(DROP_TABLE_MESSAGELIST);
                db.execSQL(CREATE_MESSAGE_LIST_TABLE);
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
