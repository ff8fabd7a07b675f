/*
 * Stores LabTask objects in the LabTasks table through the StorIO base table, using one resolver
 * each for put, get and delete. Each task row carries the labId of its lab, and findTasksByLabId
 * uses that column to gather a lab's tasks. Updates and deletes match on the task's own id
 * instead. For databases older than version 56, onUpgrade rebuilds the table using the same
 * companion constants as the schema and resolvers.
 */
package app.lab.db

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import com.branera.branera.model.ca.LabTask
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getBoolean

class LabTaskTable(storIO: StorIOSQLite) :
    BaseTable<LabTask>(
        storIO,
    LabTask::class.java,
    LabTaskPutResolver(),
    LabTaskGetResolver(),
    LabTaskDeleteResolver()) {
    override val tableName: String = TABLE_NAME

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Databases older than version 56 get the table recreated from scratch
        if(oldVersion < 56) {
            // The old table is dropped before the create runs, so every stored task is lost. From
            // version 56 onward this method does nothing.
            db.execSQL(DROP_TABLE)
            db.execSQL(this.createTableQuery(newVersion))
        }
    }

    /**
     * Unlike the labs table, the key is declared with primaryKey rather than integerPrimaryKey,
     * and the get resolver reads it with getInt.
     */
    override fun createTableQuery(version: Int) = Schema.newTable()
            .tableName(TABLE_NAME)
            .primaryKey(ID_COL)
            .textColumn(LAB_ID_COL)
            .textColumn(TITLE_COL)
            .textColumn(EXPLANATION_COL)
            .textColumn(CREATED_AT_COL)
            .booleanColumn(DISABLED_COL)
            .build()

    /**
     * Returns a new mutable list on every call. The list is empty when id is null, blank or
     * matches no task. No order clause is given, so task order is whatever the database returns.
     */
    fun findTasksByLabId(id: String?) : MutableList<LabTask> {
        val labTasks = mutableListOf<LabTask>()

        if(!id.isNullOrBlank()) {
            // Select all tasks belonging to this lab
            val dbQuery = Query.builder()
                    .table(TABLE_NAME)
                    .where("$LAB_ID_COL = ?")
                    .whereArgs(id)
                    .build()

            labTasks.addAll(query(dbQuery))
        }

        return labTasks
    }

    class LabTaskPutResolver : BasePutResolver<LabTask>() {
        /**
         * A null disabled flag is written as false. createdAt is stored as its toString text,
         * which parseDateTime in the get resolver must be able to read back.
         */
        override fun mapToContentValues(labTask: LabTask): ContentValues {
            val vals = ContentValues()
            vals.put(ID_COL, labTask.id)
            putIfNotNull(vals, LAB_ID_COL, labTask.labId)
            putIfNotNull(vals, TITLE_COL, labTask.title)
            putIfNotNull(vals, EXPLANATION_COL, labTask.explanation)
            putIfNotNull(vals, CREATED_AT_COL, labTask.createdAt?.toString())
            putBoolean(vals, DISABLED_COL, labTask.disabled ?: false)
            return vals
        }

        /**
         * Only the table is named; the inserted values, including the id, come from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(obj: LabTask) = InsertQuery.builder().table(TABLE_NAME).build()

        // Update the row with this task's id
        override fun mapToUpdateQuery(obj: LabTask) = UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()
    }

    class LabTaskGetResolver : BaseGetResolver<LabTask>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor) = LabTask(
                id = getInt(cursor, ID_COL),
                labId = getString(cursor, LAB_ID_COL),
                title = getString(cursor, TITLE_COL),
                explanation = getString(cursor, EXPLANATION_COL),
                createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                disabled = getBoolean(cursor, DISABLED_COL)
        )
    }

    class LabTaskDeleteResolver : BaseDeleteResolver<LabTask>() {
        // Delete the row with this task's id
        override fun mapToDeleteQuery(obj: LabTask) = DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()
    }

    companion object {
        const val TABLE_NAME = "LabTasks"
        const val ID_COL = "id"
        const val LAB_ID_COL = "labId"
        const val TITLE_COL = "title"
        const val EXPLANATION_COL = "explanation"
        const val CREATED_AT_COL = "createdAt"
        const val DISABLED_COL = "disabled"
        /**
         * IF EXISTS keeps the upgrade drop from failing when the table is absent.
         */
        const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
