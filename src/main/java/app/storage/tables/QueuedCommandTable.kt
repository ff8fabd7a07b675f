/*
 * Persists queued commands, each with a payload, the name of the sync handler class meant to
 * process it, a creation time and a count of execution attempts. Rows are keyed by id: the put,
 * update and delete resolvers all match on it, and the get resolver rebuilds a QueuedCommand from
 * all five columns. Attempts are tracked across two methods. insertOrUpdate raises the count on
 * every save, and getPendingCommands purges commands whose count has reached three, so a command
 * saved three times drops out of the queue the next time pending commands are read. deleteInvalid
 * and deleteById clear rows outside that cycle.
 */
package app.storage.tables

import android.content.ContentValues
import app.storage.storio.Schema
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.RawQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.branera.core.model.QueuedCommand
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import org.joda.time.DateTime

open class QueuedCommandTable(storIO: StorIOSQLite) :
        BaseTable<QueuedCommand>(storIO, QueuedCommand::class.java, QueuedCommandPutResolver(), QueuedCommandGetResolver(), QueuedCommandDeleteResolver()) {

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Upgrades from before version 11 first empty the table, and those from before 17 then
        // also drop and recreate it. For example, 10 to 17 runs both steps and 12 to 17 runs only
        // the second, and queued commands are lost either way.
        if (oldVersion < 11) {
            db.delete(TABLE_NAME, null, null)
        }
        if (oldVersion < 17) {
            db.execSQL("DROP TABLE $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    // Commands that have already run three times are removed instead of returned.
    override fun getPendingCommands(): List<QueuedCommand> {
        return super.getPendingCommands()
                .filter {
                    if (it.executionCount < 3) {
                        return@filter true
                    }
                    // Removal happens while filtering, so reading pending commands also shrinks
                    // the table; the Long id is narrowed to Int to fit deleteById.
                    deleteById(it.id?.toInt())
                    return@filter false
                }
    }

    override fun createTableQuery(version: Int): String {
        return Schema.newTable().tableName(TABLE_NAME)
                .integerPrimaryKey(ID_COL)
                .textColumn(PAYLOAD_COL)
                .textColumn(SYNC_HANDLER_COL)
                .textColumn(PROCESS_DATETIME_COL)
                .intColumn(EXECUTION_COUNT)
                .build()
    }

    fun deleteInvalid() {
        // Removes rows whose payload is null or blank after trimming spaces, or whose sync handler
        // name is null.
        val rawQuery = RawQuery.builder().query("DELETE FROM $TABLE_NAME WHERE ($PAYLOAD_COL IS NULL OR trim($PAYLOAD_COL) = '') OR $SYNC_HANDLER_COL IS NULL OR trim($PAYLOAD_COL) IS NULL").build()
        executeRawQuery(rawQuery)
    }

    fun deleteById(id: Int?) {
        // A null id deletes nothing.
        if (id != null) {
            val deleteQueryBuilder = DeleteQuery.builder().table(TABLE_NAME)
            deleteQueryBuilder.where("$ID_COL = ?")
            deleteQueryBuilder.whereArgs(id)
            val deleteQuery = deleteQueryBuilder.build()
            executeDelete(deleteQuery)
        }
    }

    fun findById(id: Long?): QueuedCommand? {
        // Returns null for a null id as well as for an id with no stored row.
        if (id != null) {
            val selectQueryBuilder = Query.builder().table(TABLE_NAME)
            selectQueryBuilder.where("$ID_COL = ?")
            selectQueryBuilder.whereArgs(id)
            selectQueryBuilder.limit(1)
            return queryList(selectQueryBuilder.build()).firstOrNull()
        }
        return null
    }

    // Keeps the stored execution count and counts this attempt on top of it.
    override fun insertOrUpdate(model: QueuedCommand): PutResult {
        model.id?.let {
            val command = findById(it)
            if (command != null) {
                // The stored count replaces the one on the passed model, so a copy carrying an
                // older or lower count does not reset the attempts already recorded.
                model.executionCount = command.executionCount
            }
        }
        // Every save counts as one attempt: a stored count of 2 becomes 3, while a command with no
        // id or no stored row gets its own count plus one, e.g. 0 becomes 1.
        model.executionCount++
        return super.insertOrUpdate(model)
    }

    override val tableName: String = TABLE_NAME

    class QueuedCommandPutResolver : DefaultPutResolver<QueuedCommand>() {

        override fun mapToInsertQuery(command: QueuedCommand): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToContentValues(command: QueuedCommand): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ID_COL, command.id)
            contentValues.put(PAYLOAD_COL, command.payload)
            contentValues.put(SYNC_HANDLER_COL, command.syncHandlerClassName)
            // Joda's toString writes ISO 8601 text, which DateTime.parse in the get resolver reads
            // back.
            contentValues.put(PROCESS_DATETIME_COL, command.processCreationDateTime.toString())
            contentValues.put(EXECUTION_COUNT, command.executionCount)
            return contentValues
        }

        override fun mapToUpdateQuery(command: QueuedCommand): UpdateQuery {
            val updateQueryBuilder = UpdateQuery.builder().table(TABLE_NAME)
            updateQueryBuilder.where("$ID_COL = ?")
            updateQueryBuilder.whereArgs(command.id)
            return updateQueryBuilder.build()
        }

    }

    class QueuedCommandGetResolver : DefaultGetResolver<QueuedCommand>() {

        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): QueuedCommand {
            val id = getLong(cursor, ID_COL)
            val handlerClass = getString(cursor, SYNC_HANDLER_COL)
            val payload = getString(cursor, PAYLOAD_COL)
            val processCreationDateTime = DateTime.parse(getString(cursor, PROCESS_DATETIME_COL))
            val executionCount = getInt(cursor, EXECUTION_COUNT)
            return QueuedCommand(id, payload, handlerClass, processCreationDateTime, executionCount)
        }
    }

    class QueuedCommandDeleteResolver : DefaultDeleteResolver<QueuedCommand>() {

        override fun mapToDeleteQuery(command: QueuedCommand): DeleteQuery {
            val deleteQueryBuilder = DeleteQuery.builder().table(TABLE_NAME)
            deleteQueryBuilder.where("$ID_COL = ?")
            deleteQueryBuilder.whereArgs(command.id)
            return deleteQueryBuilder.build()
        }

    }

    companion object {
        const val TABLE_NAME = "queuedCommand"
        const val ID_COL = "id"
        const val PAYLOAD_COL = "payload"
        const val SYNC_HANDLER_COL = "syncHandler"
        const val PROCESS_DATETIME_COL = "creationDateTime"
        const val EXECUTION_COUNT = "executionCount"
    }
}
