/*
 * Stores UserTraining records in the userTrainings SQLite table through StorIO, giving BaseDao a
 * put resolver, a cursor resolver and a delete resolver that all key on the id column. Writing
 * flattens the training type to a single id column. Reading restores only that id, through the
 * trainingTypeId argument, and never a TrainingType object. Date-times are kept as toString text
 * and parsed back with parseDateTime. An upgrade from below schema version 34 drops and recreates
 * the table, losing its rows.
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
import com.branera.core.model.profile.trainings.UserTraining
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class UserTrainingDao(storIO: StorIOSQLite) : BaseDao<UserTraining>(storIO, UserTraining::class.java, UserTrainingMapper(), UserTrainingCursorMapper(), UserTrainingDeleteMapper()) {

    /**
     * These are the shared column names. The stored name behind TRAINING_TYPE_ID_COL is
     * threadTypeId, and that string is what the schema and both mappers use.
     */
    companion object {
        const val TABLE_NAME = "userTrainings"
        const val ID_COL = "id"
        const val USER_ID_COL = "userId"
        const val PROVIDER_COL = "provider"
        const val START_COL = "start"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val URL_COL = "url"
        const val TRAINING_TYPE_ID_COL = "threadTypeId"
    }

    override val tableName = TABLE_NAME

    /**
     * With oldVersion 20, the table and its rows are dropped and rebuilt. With 34 or higher
     * nothing happens, so this method never carries data across.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Tables from schema versions before 34 are dropped and recreated
        if (oldVersion < 34) {
            db.execSQL("DROP TABLE IF EXISTS $tableName")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version is ignored, and every table gets an id primary key and eight text columns,
     * including start and the training type id.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.builder()
                .tableName(tableName)
                .primaryKey(ID_COL)
                .textColumn(USER_ID_COL)
                .textColumn(PROVIDER_COL)
                .textColumn(START_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .textColumn(URL_COL)
                .textColumn(TRAINING_TYPE_ID_COL)
                .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class UserTrainingMapper : ContentValuesPutResolver<UserTraining>() {
        override fun mapToContentValues(obj: UserTraining): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ID_COL, obj.id)
            // userId goes through plain put, like id and deletedAt.
            contentValues.put(USER_ID_COL, obj.userId)
            putString(contentValues, PROVIDER_COL, obj.provider)
            putString(contentValues, START_COL, obj.start?.toString())
            putString(contentValues, CREATED_AT_COL, obj.createdAt?.toString())
            putString(contentValues, UPDATED_AT_COL, obj.updatedAt?.toString())
            // deletedAt uses plain put, so a null is written as SQL NULL and clears an earlier
            // deletion time.
            contentValues.put(DELETED_AT_COL, obj.deletedAt?.toString())
            putString(contentValues, URL_COL, obj.url)

            // The nested training type's id wins. With trainingType id "a" and trainingTypeId "b",
            // "a" is stored; with no trainingType, "b" is stored; with both null, null is passed
            // to putString.
            putString(contentValues, TRAINING_TYPE_ID_COL, obj.trainingType?.id ?: obj.trainingTypeId)

            return contentValues
        }

        /**
         * The query only names the table, and the inserted values come from mapToContentValues.
         */
        override fun mapToInsertQuery(obj: UserTraining): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()

        }

        /**
         * id is the primary key, so this touches at most the one row whose id equals obj.id.
         */
        override fun mapToUpdateQuery(obj: UserTraining): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class UserTrainingCursorMapper : DateTimeGetResolver<UserTraining>() {
        /**
         * Positional arguments must track the UserTraining constructor order. The named
         * trainingTypeId is the only place the stored type link comes back.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): UserTraining {
            return UserTraining(getString(cursor, ID_COL),
                    getString(cursor, USER_ID_COL),
                    getString(cursor, PROVIDER_COL),
                    parseDateTime(getString(cursor, START_COL)),
                    parseDateTime(getString(cursor, CREATED_AT_COL)),
                    parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    parseDateTime(getString(cursor, DELETED_AT_COL)),
                    getString(cursor, URL_COL),
                    trainingTypeId = getString(cursor, TRAINING_TYPE_ID_COL)
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class UserTrainingDeleteMapper : LegacyDeleteResolver<UserTraining>() {
        /**
         * The row is removed by id alone, and rows in the trainingTypes table are left as they
         * are.
         */
        override fun mapToDeleteQuery(obj: UserTraining): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }
    }
}
