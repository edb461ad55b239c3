/*
 * Supplies the single helper for the web cache database file webcache.db, stored in a webcache
 * folder under the path ImageCache.getCachePath returns. Its one table maps each url to a mime
 * type, a stored file path and a time string.
 */
package com.cylalix.ic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cylalix.ic.util.ImageCache;

public class SDCardDBHelper extends SDCardSQLiteOpenHelper {

    private static SDCardDBHelper instance;
    private static String SQLiteDatabase_Path = "";
    private static final String SQLiteDatabase_Name = "webcache.db";
    private static int currentVersion = 1;
    public static final String INDEX_TABLE_NAME = "cacheindex";

    private static final String CREATE_INDEX_TABLE = "create table if not exists " + INDEX_TABLE_NAME
            + "(_id integer primary key autoincrement,"
            + "url varchar(300),"
            + "mimetype varchar(50),"
            + "sdcardpath text,"
            + "time varchar(100))";

    /**
     * The path is recomputed on every call, but only the first call's value builds the instance,
     * so later contexts do not move the database.
     */
    public static synchronized SDCardDBHelper getInstance(Context context) {
        SQLiteDatabase_Path = ImageCache.getCachePath(context) + "/webcache";
        if (instance == null) {
            instance = new SDCardDBHelper(SQLiteDatabase_Path, SQLiteDatabase_Name, null);
        }
        return instance;
    }

    private SDCardDBHelper(String path, String name, SQLiteDatabase.CursorFactory cursorFactory) {
        super(path, name, cursorFactory, currentVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_INDEX_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
