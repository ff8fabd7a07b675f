/*
 * Adds a table name and onCreate and onUpgrade hooks, each taking an SQLiteDatabase, to the reset
 * contract of Clearable.
 */
package app.storage.dao

import android.database.sqlite.SQLiteDatabase

@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
interface Table<M> : Clearable<M> {
    val tableName: String

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)

    fun onCreate(db:SQLiteDatabase)
}
