/*
 * Stores UserTraining records in the SQLite table userTrainings through StorIO, in the same shape
 * as TrainingTypeTable. Resolvers passed to BaseTable map items to queries and column values and
 * map cursor rows back to items. findById and findByUserId build filtered queries for the
 * inherited query call. Each record keeps its training type only as an id string in the
 * threadTypeId column, never as a nested object.
 */
package app.training.db

import android.content.ContentValues
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import com.branera.core.model.profile.trainings.UserTraining
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getString

class UserTrainingTable(storIO: StorIOSQLite) : BaseTable<UserTraining>(storIO, UserTraining::class.java,
        UserTrainingPutResolver(),
        UserTrainingGetResolver(),
        UserTrainingDeleteResolver()) {
    companion object {
        const val TABLE_NAME = "userTrainings"

        const val ID_COL = "id"
        const val USER_ID_COL = "userId"
        const val PROVIDER_COL = "provider"
        const val START_COL = "start"
        /**
         * The column really is named threadTypeId. Tables already created keep that name, so
         * changing this string without recreating the table points every query and mapping at a
         * column that does not exist.
         */
        const val TRAINING_TYPE_ID_COL = "threadTypeId"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val URL_COL = "url"
    }

    override val tableName: String = TABLE_NAME

    // Tables from schema versions before 34 are dropped and recreated.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // As in TrainingTypeTable, an upgrade from any version below 34 wipes and rebuilds this
        // table, and upgrades from 34 on leave it untouched.
        if (oldVersion < 34) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String =
            Schema.tableBuilder()
            .tableName(TABLE_NAME)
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

    /**
     * A null id gives null with no query; otherwise the result is the first matching row, or null
     * when none matches.
     */
    fun findById(id: String?): UserTraining? {
        return if (id != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(id)
                    .limit(1)
                    .build()

            query(query).firstOrNull()
        } else {
            null
        }
    }

    /**
     * A null userId gives an empty list with no query. The filter is on userId alone, so rows with
     * deletedAt set are returned too, in whatever order the database yields.
     */
    fun findByUserId(userId: String?): List<UserTraining> {
        return if (userId != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$USER_ID_COL = ?")
                    .whereArgs(userId)
                    .build()

            query(query)
        } else {
            emptyList()
        }
    }

    class UserTrainingPutResolver : BasePutResolver<UserTraining>() {
        /**
         * The insert query names only the table, and the values come from mapToContentValues; an
         * update touches only the row whose id equals item.id.
         */
        override fun mapToInsertQuery(item: UserTraining): InsertQuery =
                InsertQuery.builder()
                        .table(TABLE_NAME)
                        .build()

        override fun mapToUpdateQuery(item: UserTraining): UpdateQuery =
                UpdateQuery.builder()
                        .table(TABLE_NAME)
                        .where("$ID_COL = ?")
                        .whereArgs(item.id)
                        .build()

        /**
         * id and userId use plain put, so a null in either is written as SQL NULL rather than left
         * out.
         */
        override fun mapToContentValues(item: UserTraining): ContentValues {
            val contentValues = ContentValues()
            with(item) {
                contentValues.put(ID_COL, id)
                contentValues.put(USER_ID_COL, userId)
                putIfNotNull(contentValues, PROVIDER_COL, provider)
                putIfNotNull(contentValues, START_COL, start?.toString())
                putIfNotNull(contentValues, CREATED_AT_COL, createdAt?.toString())
                putIfNotNull(contentValues, UPDATED_AT_COL, updatedAt?.toString())
                // deletedAt uses plain put, as TrainingTypeTable does, so a null clears an earlier
                // deletion time.
                contentValues.put(DELETED_AT_COL, deletedAt?.toString())
                putIfNotNull(contentValues, URL_COL, url)
                // The nested trainingType wins over trainingTypeId. With trainingType.id "a" and
                // trainingTypeId "b", the column gets "a"; trainingTypeId is used only when
                // trainingType or its id is null.
                putIfNotNull(contentValues, TRAINING_TYPE_ID_COL, trainingType?.id ?: trainingTypeId)
            }

            return contentValues
        }
    }

    class UserTrainingGetResolver : BaseGetResolver<UserTraining>() {
        /**
         * Only trainingTypeId is filled from the row and trainingType is not passed, so an item
         * read back never carries the nested object, even if one was set when it was saved.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): UserTraining =
                UserTraining(
                        id = getString(cursor, ID_COL),
                        userId = getString(cursor, USER_ID_COL),
                        provider = getString(cursor, PROVIDER_COL),
                        start = parseDateTime(getString(cursor, START_COL)),
                        createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                        updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                        deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                        url = getString(cursor, URL_COL),
                        trainingTypeId = getString(cursor, TRAINING_TYPE_ID_COL)
                )
    }

    class UserTrainingDeleteResolver : BaseDeleteResolver<UserTraining>() {
        /**
         * Rows are matched by item.id alone.
         */
        override fun mapToDeleteQuery(item: UserTraining): DeleteQuery =
                DeleteQuery.builder()
                        .table(TABLE_NAME)
                        .where("$ID_COL = ?")
                        .whereArgs(item.id)
                        .build()
    }

}
