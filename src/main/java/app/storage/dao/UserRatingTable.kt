/*
 * Stores UserRating objects in the "userRatings" table through StorIO, using the uniqueObjectId of
 * each rating as the objectId key. The put resolver writes the timestamps as text with toString,
 * and the get resolver turns them back into values with parseDateTime. Upgrading from below
 * version 27 drops the table and rebuilds it, which discards any ratings stored before.
 */
package app.storage.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.tables.getInt
import app.storage.tables.getNullableInt
import app.storage.tables.getString
import com.branera.core.model.ratings.UserRating
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
class UserRatingTable(ioSQLite: StorIOSQLite) : BaseDao<UserRating>(ioSQLite, UserRating::class.java, UserRatingPutResolver(), UserRatingGetResolver(), UserRatingDeleteResolver()) {

    override val tableName: String = TABLE_NAME

    /**
     * Upgrading from below version 27 drops and recreates the table rather than migrating it, so
     * existing ratings are not carried over.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 27) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is ignored, so every caller gets the same schema.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .idColumn(ID_COL)
                .textColumn(USER_UUID_COL)
                .textColumn(COMMENT_COL)
                .textColumn(ENTITY_ID_COL)
                .intColumn(ENTITY_VERSION_COL)
                .intColumn(SCORE_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .build()
    }

    companion object {
        const val TABLE_NAME = "userRatings"
        const val ID_COL = "objectId"
        const val USER_UUID_COL = "userUUID"
        const val COMMENT_COL = "comment"
        const val ENTITY_ID_COL = "entityId"
        const val ENTITY_VERSION_COL = "entityVersion"
        const val SCORE_COL = "score"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class UserRatingPutResolver : ContentValuesPutResolver<UserRating>() {
        /**
         * The score and the timestamps go through the putInteger and putString helpers, while the
         * other fields use ContentValues.put directly; a null createdAt or updatedAt is passed on
         * as null.
         */
        override fun mapToContentValues(obj: UserRating): ContentValues {
            val contentValues = ContentValues()

            contentValues.put(ID_COL, obj.uniqueObjectId)
            contentValues.put(USER_UUID_COL, obj.userUUID)
            contentValues.put(COMMENT_COL, obj.comment)
            contentValues.put(ENTITY_ID_COL, obj.entityId)
            contentValues.put(ENTITY_VERSION_COL, obj.entityVersion)
            putInteger(contentValues, SCORE_COL, obj.score)
            putString(contentValues, CREATED_AT_COL, obj.createdAt?.toString())
            putString(contentValues, UPDATED_AT_COL, obj.updatedAt?.toString())

            return contentValues
        }

        override fun mapToInsertQuery(obj: UserRating): InsertQuery {
            return InsertQuery.builder().table(TABLE_NAME).build()
        }

        /**
         * The update matches on uniqueObjectId, the same value that is written to the objectId
         * column.
         */
        override fun mapToUpdateQuery(obj: UserRating): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.uniqueObjectId)
                .build()
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class UserRatingGetResolver : DateTimeGetResolver<UserRating>() {
        /**
         * entityVersion is read as nullable, but score is read through getInt; the objectId column
         * is not read back into the rating.
         */
        override fun mapFromCursor(ioSQLite: StorIOSQLite, cursor: Cursor): UserRating {
            return UserRating(
                userUUID = getString(cursor, USER_UUID_COL),
                comment = getString(cursor, COMMENT_COL),
                entityId = getString(cursor, ENTITY_ID_COL),
                entityVersion = getNullableInt(cursor, ENTITY_VERSION_COL),
                score = getInt(cursor, SCORE_COL),
                createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)))
        }

    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class UserRatingDeleteResolver : DefaultDeleteResolver<UserRating>() {
        /**
         * Deletes only the row whose objectId equals the rating's uniqueObjectId.
         */
        override fun mapToDeleteQuery(obj: UserRating): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(obj.uniqueObjectId)
                .build()
        }
    }

}
