/*
 * Opens a SQLite database at an explicit directory and file name instead of a framework-chosen
 * location. When the stored version differs, it runs the subclass's onCreate or onUpgrade inside
 * one transaction. The handle is cached until close, so repeated open calls return the same
 * connection while it stays open.
 */
package com.cylalix.ic.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

public abstract class SDCardSQLiteOpenHelper {

    private static final String TAG = SDCardSQLiteOpenHelper.class.getSimpleName();

    private SQLiteDatabase database;

    private String sqlitePath;
    private String sqliteName;
    private SQLiteDatabase.CursorFactory factory;
    private int newVersion;

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SDCardSQLiteOpenHelper(String path, String name, SQLiteDatabase.CursorFactory cursorFactory,
                                  int version) {
        sqlitePath = path;
        sqliteName = name;
        factory = cursorFactory;
        newVersion = version;

        // A failed mkdirs is only logged here; any resulting error shows up later, when open tries
        // to create the file.
        File sqlFile = new File(sqlitePath);
        if (!sqlFile.exists()) {
            if (!sqlFile.mkdirs()) {
                Log.d(TAG, "数据库存储目录不存在");
            }
        }
    }

    public SQLiteDatabase open() {
        // A handle that was closed elsewhere is dropped and reopened rather than returned.
        if (database != null) {
            if (database.isOpen()) {
                return database;
            } else {
                database = null;
            }
        }
        database = SQLiteDatabase.openOrCreateDatabase(sqlitePath + File.separator + sqliteName, factory);
        // A new file reports version 0, which triggers onCreate. The version is written inside the
        // transaction, so a failed create or upgrade leaves it unchanged, closes the handle and is
        // retried on the next open.
        int oldVersion = database.getVersion();
        if (oldVersion != newVersion) {
            database.beginTransaction();
            try {
                if (oldVersion == 0) {
                    onCreate(database);
                } else if (oldVersion > newVersion) {
                    // Example: a file at version 2 opened with version 1 throws here. The
                    // transaction ends without being marked successful, the finally block closes
                    // the handle, and the exception reaches the caller of open.
                    throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
                } else {
                    onUpgrade(database, oldVersion, newVersion);
                }
                database.setVersion(newVersion);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                if (database.getVersion() != newVersion) {
                    close();
                }
            }
        }
        return database;
    }

    /**
     * Does nothing when no handle is open, so it can be called more than once.
     */
    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

}
