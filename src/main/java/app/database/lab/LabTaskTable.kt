/*
 * Maps LabTask objects to the "LabTasks" table with the same pattern: nested put, get and delete
 * resolvers are handed to BaseDao, and all of them name columns through the companion constants. A
 * task links to its lab only by the text labId column; the schema built here declares no foreign
 * key. Upgrades from before version 56 drop and rebuild the table, and any later starting version
 * leaves it unchanged.
 */
package app.database.lab

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import com.branera.branera.model.ca.LabTask
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getBoolean

@Deprecated(
    "Replaced with db2 Daos that use SqlCipher",
    level = DeprecationLevel.WARNING
)
class LabTaskTable(storIO: StorIOSQLite) : BaseDao<LabTask>(storIO, LabTask::class.java, LabTaskPutResolver(), LabTaskGetResolver(), LabTaskDeleteResolver()) {
    /**
     * A stored property, initialized once, that holds the same value as TABLE_NAME.
     */
    override val tableName: String = TABLE_NAME

    // Databases older than version 56 get the table dropped and recreated.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when {
            oldVersion < 56 -> {
                db.execSQL(DROP_TABLE)
                db.execSQL(createTableQuery(newVersion))
            }
            else -> {}
        }
    }

    /**
     * The version argument is not read, so every version gets these six columns.
     */
    override fun createTableQuery(version: Int): String =
        Schema.table()
            .tableName(TABLE_NAME)
            .primaryKeyColumn(ID_COL)
            .textColumn(LAB_ID_COL)
            .textColumn(TITLE_COL)
            .textColumn(EXPLANATION_COL)
            .textColumn(CREATED_AT_COL)
            .booleanColumn(DISABLED_COL)
            .build()

    @Deprecated(
        "Replaced with db2 Daos that use SqlCipher",
        level = DeprecationLevel.WARNING
    )
    class LabTaskPutResolver : ContentValuesPutResolver<LabTask>() {
        // createdAt is stored as toString() text and parsed back by parseDateTime, and a null
        // disabled is written as false. A task saved with disabled = null therefore reads back as
        // false.
        override fun mapToContentValues(obj: LabTask): ContentValues {
            val entry = ContentValues()
            entry.put(ID_COL, obj.id)
            putString(entry, LAB_ID_COL, obj.labId)
            putString(entry, TITLE_COL, obj.title)
            putString(entry, EXPLANATION_COL, obj.explanation)
            putString(entry, CREATED_AT_COL, obj.createdAt?.toString())
            putBoolean(entry, DISABLED_COL, obj.disabled ?: false)
            return entry
        }

        // Only the table is named here, and the id travels in the ContentValues built above.
        override fun mapToInsertQuery(obj: LabTask): InsertQuery =
            InsertQuery.builder().table(TABLE_NAME).build()

        // The row is matched on its id, which is bound as a parameter.
        override fun mapToUpdateQuery(obj: LabTask): UpdateQuery =
            UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.id)
                .build()
    }

    @Deprecated(
        "Replaced with db2 Daos that use SqlCipher",
        level = DeprecationLevel.WARNING
    )
    class LabTaskGetResolver : DateTimeGetResolver<LabTask>() {
        /**
         * The id is read as an int, while labId is read as text. labId has to match the text ids
         * stored in the Labs table for the two tables to line up.
         */
        override fun mapFromCursor(db: StorIOSQLite, cursor: Cursor): LabTask =
            LabTask(
                id = getInt(cursor, ID_COL),
                labId = getString(cursor, LAB_ID_COL),
                title = getString(cursor, TITLE_COL),
                explanation = getString(cursor, EXPLANATION_COL),
                createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                disabled = getBoolean(cursor, DISABLED_COL)
            )
    }

    @Deprecated(
        "Replaced with db2 Daos that use SqlCipher",
        level = DeprecationLevel.WARNING
    )
    class LabTaskDeleteResolver : LegacyDeleteResolver<LabTask>() {
        /**
         * Deletes the single row whose id matches the task's id.
         */
        override fun mapToDeleteQuery(obj: LabTask): DeleteQuery =
            DeleteQuery.builder().table(TABLE_NAME)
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
         * IF EXISTS keeps the upgrade from failing when the table is absent.
         */
        const val DROP_TABLE = "DROP TABLE IF EXISTS ${TABLE_NAME}"
    }
}
