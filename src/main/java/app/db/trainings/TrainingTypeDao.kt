/*
 * Stores TrainingType records in the trainingTypes SQLite table through StorIO, as a legacy DAO
 * handed to BaseDao along with three resolvers. The put resolver turns an object into
 * ContentValues keyed by the companion column names, the cursor resolver builds an object back
 * from a row, and the delete resolver targets a row by its id. Every column is text: date-times
 * are written with toString and read back through parseDateTime, so those two formats must agree.
 * On an upgrade from a schema version below 34, the table is rebuilt empty.
 */
package app.db.trainings

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import com.branera.core.model.profile.trainings.TrainingType
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class TrainingTypeDao(storIO: StorIOSQLite) : BaseDao<TrainingType>(storIO, TrainingType::class.java, TrainingTypeMapper(), TrainingTypeCursorMapper(), TrainingTypeDeleteMapper()) {

    /**
     * These column names are shared by the schema builder, the three resolvers and the update and
     * delete where-clauses. Renaming one changes the table layout that existing databases were
     * created with.
     */
    companion object {
        const val TABLE_NAME = "trainingTypes"
        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val URL_COL = "url"
    }

    override val tableName = TABLE_NAME

    /**
     * An upgrade from 33 drops the table and all its rows, then creates it again. An upgrade from
     * 34 or later leaves it untouched, so any later column change needs its own branch here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Tables from schema versions before 34 are dropped and recreated
        if (oldVersion < 34) {
            db.execSQL("DROP TABLE IF EXISTS $tableName")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not consulted, so every version gets the same id primary key plus
     * six text columns.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.builder()
                .tableName(tableName)
                .primaryKey(ID_COL)
                .textColumn(NAME_COL)
                .textColumn(DESCRIPTION_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .textColumn(URL_COL)
                .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class TrainingTypeMapper : ContentValuesPutResolver<TrainingType>() {
        override fun mapToContentValues(obj: TrainingType): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ID_COL, obj.id)
            putString(contentValues, NAME_COL, obj.name)
            putString(contentValues, DESCRIPTION_COL, obj.description)
            putString(contentValues, CREATED_AT_COL, obj.createdAt?.toString())
            putString(contentValues, UPDATED_AT_COL, obj.updatedAt?.toString())
            // This is written with put rather than putString, so a null deletedAt stores null in
            // the column.
            contentValues.put(DELETED_AT_COL, obj.deletedAt?.toString())
            putString(contentValues, URL_COL, obj.url)

            return contentValues
        }

        /**
         * The query carries only the table name, and the row content comes from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(obj: TrainingType): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * The query matches the row whose id equals obj.id; if no row matches, the update changes
         * nothing.
         */
        override fun mapToUpdateQuery(obj: TrainingType): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class TrainingTypeCursorMapper : DateTimeGetResolver<TrainingType>() {
        /**
         * Arguments are positional, so their order must follow the TrainingType constructor.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): TrainingType {
            return TrainingType(getString(cursor, ID_COL),
                    getString(cursor, NAME_COL),
                    getString(cursor, DESCRIPTION_COL),
                    parseDateTime(getString(cursor, CREATED_AT_COL)),
                    parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    parseDateTime(getString(cursor, DELETED_AT_COL)),
                    getString(cursor, URL_COL)
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class TrainingTypeDeleteMapper : LegacyDeleteResolver<TrainingType>() {
        /**
         * The delete is keyed on id alone, the same where-clause the update uses.
         */
        override fun mapToDeleteQuery(obj: TrainingType): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }
    }
}
