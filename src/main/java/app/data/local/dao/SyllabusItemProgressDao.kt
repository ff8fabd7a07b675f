/*
 * Stores per-item completion and upload flags in the syllabusItemProgress table through StorIO,
 * keyed by a text id. The three nested resolvers handed to BaseDao map a SyllabusItemProgress to
 * ContentValues with id-matched updates, rebuild it from a cursor row, and delete it by id.
 * Migration does not keep data: a database older than version 54 loses this table's rows.
 */
package app.data.local.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.LegacyDeleteResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.tables.getBoolean
import app.storage.tables.getString
import com.branera.branera.model.SyllabusItemProgress
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
class SyllabusItemProgressDao(storIOSQLite: StorIOSQLite) : BaseDao<SyllabusItemProgress>(storIOSQLite,SyllabusItemProgress::class.java,SyllabusItemProgressPutResolver(),SyllabusItemProgressGetResolver(),SyllabusItemProgressDeleteResolver()){
    /**
     * Must equal TABLE_NAME, which createTableQuery, onUpgrade and the resolvers use; the two are
     * separate literals and have to be changed together.
     */
    override val tableName = "syllabusItemProgress"

    /**
     * Example: upgrading from version 53 drops the table and recreates it empty, losing every
     * completion and upload flag. Upgrading from 54 or later changes nothing here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 54) {
            db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * version is not used. The table has only the id column and two boolean columns.
     */
    override fun createTableQuery(version:Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .column(ID_COL)
                .booleanColumn(COMPLETED_COL)
                .booleanColumn(NEEDS_UPLOAD_COL)
                .build()
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class SyllabusItemProgressPutResolver : ContentValuesPutResolver<SyllabusItemProgress>() {
        override fun mapToContentValues(item: SyllabusItemProgress): ContentValues {
            val contentValues = ContentValues()
            // All three fields are always put, so an update overwrites both flags and never leaves
            // one as it was.
            contentValues.put(ID_COL,item.id)
            contentValues.put(COMPLETED_COL,item.completed)
            contentValues.put(NEEDS_UPLOAD_COL,item.needsToSync)

            return contentValues
        }

        override fun mapToInsertQuery(item: SyllabusItemProgress): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(item: SyllabusItemProgress): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(item.id)
                    .build()
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class SyllabusItemProgressGetResolver: DateTimeGetResolver<SyllabusItemProgress>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): SyllabusItemProgress {
            return SyllabusItemProgress(
                    id = getString(cursor, ID_COL)!!,
                    completed = getBoolean(cursor, COMPLETED_COL),
                    needsToSync = getBoolean(cursor, NEEDS_UPLOAD_COL)
            )
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class SyllabusItemProgressDeleteResolver: LegacyDeleteResolver<SyllabusItemProgress>() {
        /**
         * Matches by id only; the completed and needsToSync values are ignored.
         */
        override fun mapToDeleteQuery(item: SyllabusItemProgress): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(item.id)
                    .build()
        }
    }


    companion object {
        const val TABLE_NAME = "syllabusItemProgress"
        const val ID_COL = "id"
        const val COMPLETED_COL = "completed"
        /**
         * needsUpload is the SQL column name that holds the needsToSync property.
         */
        const val NEEDS_UPLOAD_COL = "needsUpload"
    }
}
