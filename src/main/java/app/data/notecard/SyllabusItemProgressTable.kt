/*
 * Keeps per-item completion state in a local SQLite table keyed by a text id, together with a flag
 * marking local changes that are not yet uploaded. findById never returns null and substitutes an
 * unsaved default instead. upsertPreservingSync builds on it to merge incoming data with pending
 * local edits before writing through BaseTable's insertOrUpdate. The nested resolvers map the
 * object to column values, rebuild it from a row, and target rows by id for update and delete.
 */
package app.data.notecard

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getBoolean
import app.storage.tables.getString
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.branera.branera.model.SyllabusItemProgress
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class SyllabusItemProgressTable(
        storIOSQLite: StorIOSQLite
) : BaseTable<SyllabusItemProgress>(
        storIOSQLite,
        SyllabusItemProgress::class.java,
        ContentValuesMapper(),
        CursorMapper(),
        DeleteQueryMapper()
) {
    override val tableName = TABLE_NAME

    /**
     * Any upgrade from below version 54 drops the table, which also discards progress still
     * flagged for upload.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 54) {
            db.execSQL("""
                DROP TABLE IF EXISTS $TABLE_NAME
            """.trimIndent())

            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .textPrimaryKey(ID_COL)
                .booleanColumn(COMPLETED_COL)
                .booleanColumn(NEEDS_UPLOAD_COL)
                .build()
    }

    /**
     * A null id and a missing row both produce a fresh default with completed and needsToSync
     * false; only a null id skips the query. Because both cases return a non-null object, the
     * result alone does not show whether a row exists.
     */
    fun findById(id: String?): SyllabusItemProgress {
        val unsavedInstance = SyllabusItemProgress(id ?: "", false, false)
        if (id == null) {
            return unsavedInstance
        }

        val query = Query.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(id)
                .limit(1)
                .build()

        return query(query).firstOrNull() ?: unsavedInstance
    }

    /**
     * When local changes are kept, the passed model is modified in place. Example: the stored row
     * has completed true and needsToSync true, and the incoming model has both false. Without
     * force the model becomes true and true, so the pending edit survives; with force the incoming
     * false values overwrite it. With no stored row the default has needsToSync false, so the
     * model is written unchanged.
     */
    fun upsertPreservingSync(model: SyllabusItemProgress, force: Boolean): PutResult {
        val existing = findById(model.id)
        // Keep local changes that are not uploaded yet unless forced
        if (!force && existing.needsToSync) {
            model.completed = existing.completed
            model.needsToSync = existing.needsToSync
        }
        return insertOrUpdate(model)
    }

    class ContentValuesMapper : BasePutResolver<SyllabusItemProgress>() {
        override fun mapToInsertQuery(item: SyllabusItemProgress): InsertQuery {
            return InsertQuery.builder().table(TABLE_NAME).build()
        }

        override fun mapToUpdateQuery(item: SyllabusItemProgress): UpdateQuery {
            return UpdateQuery.builder().table(TABLE_NAME).where("$ID_COL = ?").whereArgs(item.id).build()
        }

        override fun mapToContentValues(item: SyllabusItemProgress): ContentValues {
            return ContentValues().apply {
                put(ID_COL, item.id)
                put(COMPLETED_COL, item.completed)
                // The property needsToSync is stored under the column name needsUpload.
                put(NEEDS_UPLOAD_COL, item.needsToSync)
            }
        }
    }

    class CursorMapper : BaseGetResolver<SyllabusItemProgress>() {
        /**
         * A row with a null id throws on !!.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): SyllabusItemProgress {
            return SyllabusItemProgress(
                    id = getString(cursor, ID_COL)!!,
                    completed = getBoolean(cursor, COMPLETED_COL),
                    needsToSync = getBoolean(cursor, NEEDS_UPLOAD_COL)
            )
        }
    }

    class DeleteQueryMapper : BaseDeleteResolver<SyllabusItemProgress>() {
        override fun mapToDeleteQuery(item: SyllabusItemProgress): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(item.id)
                    .build()
        }
    }

    companion object {
        const val TABLE_NAME = "syllabusItemProgress"
        const val ID_COL = "id"
        const val COMPLETED_COL = "completed"
        const val NEEDS_UPLOAD_COL = "needsUpload"
    }
}
