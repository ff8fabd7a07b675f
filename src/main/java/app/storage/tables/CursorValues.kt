package app.storage.tables

import android.database.Cursor

/*
 * Reads of one column of the cursor's current row, by column name, for the get resolvers.
 * A NULL value gives null, or the default where one is given.
 */

fun getString(cursor: Cursor, column: String): String? =
    cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getString(it) }

fun getNullableInt(cursor: Cursor, column: String): Int? =
    cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getInt(it) }

fun getInt(cursor: Cursor, column: String, default: Int = 0): Int = getNullableInt(cursor, column) ?: default

fun getLong(cursor: Cursor, column: String): Long? =
    cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getLong(it) }

fun getBoolean(cursor: Cursor, column: String, default: Boolean = false): Boolean =
    getNullableInt(cursor, column)?.let { it != 0 } ?: default

fun getDouble(cursor: Cursor, column: String): Double? =
    cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getDouble(it) }
