/*
 * Persists queued commands in a table keyed by a numeric id and counts how many times each has
 * been written, dropping ones that reach three. insertOrUpdate carries the stored executionCount
 * over to the incoming object and adds one before the put. getCommands filters what BaseDao
 * returns, deleting every command whose count is three or more. The nested resolvers map commands
 * to and from rows, keeping the creation time as a DateTime string that is parsed back on read.
 * onUpgrade clears or rebuilds the table for older schema versions.
 */
package app.storage.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.tables.getInt
import app.storage.tables.getLong
import app.storage.tables.getString
import com.branera.core.model.QueuedCommand
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import org.joda.time.DateTime

@Deprecated("Replaced with db2 Daos that use SqlCipher")
open class QueuedCommandDao(
        storIO: StorIOSQLite)
    : BaseDao<QueuedCommand>(
        storIO,
        QueuedCommand::class.java,
        QueuedCommandPutResolver(),
        QueuedCommandGetResolver(),
        QueuedCommandDeleteResolver()) {

    /**
     * Handed to BaseDao so its shared queries and deletes hit the same table as the resolvers.
     */
    override val tableName: String = TABLE_NAME

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Destroy all commands from anything before version 11
        if (oldVersion < 11) {
            db.delete(TABLE_NAME, null, null)
        }

        // Every version below 17 has the table dropped and rebuilt from createTableQuery, so
        // stored rows are lost either way; below 11 the delete above runs first.
        if (oldVersion < 17) {
            db.execSQL("DROP TABLE $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * Each call prunes as it reads: a command stored with count 3 is deleted and left out of the
     * result, while one with count 2 is returned.
     */
    override fun getCommands(): List<QueuedCommand> {
        val commands: MutableList<QueuedCommand> = mutableListOf()

        // delete commands that have been executed 3 or more times
        super.getCommands().forEach {
            if (it.executionCount < 3) {
                commands.add(it)
            } else {
                // Removal goes through deleteById, which does nothing when the id is null.
                deleteById(it.id?.toInt())
            }
        }

        return commands
    }

    override fun createTableQuery(version: Int): String {

        return Schema.tableBuilder()
                .tableName(TABLE_NAME)
                .integerPrimaryKey(ID_COL)
                .textColumn(PAYLOAD_COL)
                .textColumn(SYNC_HANDLER_COL)
                .textColumn(PROCESS_DATETIME_COL)
                .intColumn(EXECUTION_COUNT)
                .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class QueuedCommandPutResolver : DefaultPutResolver<QueuedCommand>() {

        /**
         * Only the table is set: StorIO's default put tries the id-keyed update first and inserts
         * the content values only when no row matched.
         */
        override fun mapToInsertQuery(appQueuedCommand: QueuedCommand): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(appQueuedCommand: QueuedCommand): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(appQueuedCommand.id)
                    .build()
        }

        override fun mapToContentValues(appQueuedCommand: QueuedCommand): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ID_COL, appQueuedCommand.id)
            contentValues.put(PAYLOAD_COL, appQueuedCommand.payload)
            contentValues.put(SYNC_HANDLER_COL, appQueuedCommand.syncHandlerClassName)
            // Written as the DateTime's string form so QueuedCommandGetResolver can read it back
            // with DateTime.parse.
            contentValues.put(PROCESS_DATETIME_COL, appQueuedCommand.processCreationDateTime.toString())
            contentValues.put(EXECUTION_COUNT, appQueuedCommand.executionCount)
            return contentValues

        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class QueuedCommandGetResolver : DefaultGetResolver<QueuedCommand>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): QueuedCommand {

            val id = getLong(cursor, ID_COL)
            val className = getString(cursor, SYNC_HANDLER_COL)
            val payload = getString(cursor, PAYLOAD_COL)
            // Parsing throws if the stored text is not a date-time string that DateTime.parse
            // accepts.
            val processTime = DateTime.parse(getString(cursor, PROCESS_DATETIME_COL))
            val executionCount = getInt(cursor, EXECUTION_COUNT)
            return QueuedCommand(id, payload, className, processTime, executionCount)
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class QueuedCommandDeleteResolver : DefaultDeleteResolver<QueuedCommand>() {
        override fun mapToDeleteQuery(t: QueuedCommand): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(t.id)
                    .build()
        }
    }

    /**
     * Returns null both for a null id and for an id with no row; limit(1) keeps at most one match.
     */
    fun findById(id: Long?): QueuedCommand? {
        var cmd: QueuedCommand? = null

        if (id != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(id)
                    .limit(1).build()

            val commands: List<QueuedCommand> = queryList(query)

            cmd = commands.firstOrNull()
        }

        return cmd
    }

    /**
     * The stored count wins over the one on the model. Example: a row saved with count 2 and a new
     * object for the same id with count 0 is written with count 3, so the next getCommands deletes
     * it. A model with a null id or no stored row keeps its own count and gains one.
     */
    override fun insertOrUpdate(model: QueuedCommand): PutResult {
        // insert a new one or update if it already exists
        val id: Number? = model.id
        if (id != null) {
            val entity: QueuedCommand? = this.findById(id.toLong())
            if (entity != null) {
                model.executionCount = entity.executionCount;
            }
        }
        model.executionCount++

        return super.insertOrUpdate(model)
    }

    /**
     * A null id is ignored rather than turned into a delete query.
     */
    fun deleteById(id: Int?) {
        if (id != null) {
            delete(DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(id)
                    .build())
        }
    }

    companion object {
        /**
         * These names are the on-disk table and columns; changing one changes where existing data
         * is read from and written to.
         */
        const val TABLE_NAME = "queuedCommand"
        const val ID_COL = "id"
        const val PAYLOAD_COL = "payload"
        const val SYNC_HANDLER_COL = "syncHandler"
        const val PROCESS_DATETIME_COL = "creationDateTime"
        const val EXECUTION_COUNT = "executionCount"
    }

}
