package app.storage.tables

import android.database.Cursor

/*
 * Reads of one column of the cursor's current row, by column name, for the get resolvers.
 * A NULL value gives null, or the default where one is given.
 */

private fun <T> read(cursor: Cursor, column: String, value: (Int) -> T): T? =
    cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else value(it) }

fun getString(cursor: Cursor, column: String): String? = read(cursor, column, cursor::getString)

fun getNullableInt(cursor: Cursor, column: String): Int? = read(cursor, column, cursor::getInt)

fun getInt(cursor: Cursor, column: String, default: Int = 0): Int = getNullableInt(cursor, column) ?: default

fun getLong(cursor: Cursor, column: String): Long? = read(cursor, column, cursor::getLong)

fun getBoolean(cursor: Cursor, column: String, default: Boolean = false): Boolean =
    getNullableInt(cursor, column)?.let { it != 0 } ?: default

fun getDouble(cursor: Cursor, column: String): Double? = read(cursor, column, cursor::getDouble)
