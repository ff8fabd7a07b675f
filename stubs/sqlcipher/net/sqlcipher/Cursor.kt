/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native library cannot load on this
 * host: see stubs/sqlcipher/net/sqlcipher/database/SQLiteDatabase.java. SQLCipher's Cursor is an
 * android.database.Cursor; here it is that type itself, as Android's SQLite hands it out.
 */
package net.sqlcipher

typealias Cursor = android.database.Cursor
