/*
 * Adds a table name plus creation and upgrade hooks to the EntityWriter operations.
 */
package app.storage.tables

import net.sqlcipher.database.SQLiteDatabase

interface SqliteTable<M> : EntityWriter<M> {
	val tableName: String
	fun createTable(db: SQLiteDatabase)
	fun onUpgrade(db: SQLiteDatabase, previousVersion: Int, newVersion: Int)
}
