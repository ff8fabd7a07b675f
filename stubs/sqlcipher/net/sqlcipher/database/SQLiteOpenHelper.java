/*
 * Stand-in for SQLCipher for Android's open helper (see SQLiteDatabase.java here): an Android
 * SQLiteOpenHelper that hands the callbacks on with the stand-in database and ignores the password.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SQLiteDatabase getWritableDatabase(String password) {
        return new SQLiteDatabase(getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onConfigure(SQLiteDatabase db) {
    }

    @Override
    public final void onCreate(android.database.sqlite.SQLiteDatabase db) {
        onCreate(new SQLiteDatabase(db));
    }

    @Override
    public final void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
    }

    @Override
    public final void onConfigure(android.database.sqlite.SQLiteDatabase db) {
        onConfigure(new SQLiteDatabase(db));
    }
}
