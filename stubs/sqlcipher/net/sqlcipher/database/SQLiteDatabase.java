/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native library cannot load on this
 * host. It hands every call on to Android's own SQLite (android.database.sqlite); the database
 * file is not encrypted. Only the members the app calls are here.
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; Android's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage());
        }
    }

    public int getVersion() {
        return db.getVersion();
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public boolean enableWriteAheadLogging() {
        return db.enableWriteAheadLogging();
    }
}
