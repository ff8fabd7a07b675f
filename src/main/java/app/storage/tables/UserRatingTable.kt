/*
 * Stores user ratings in the userRatings table through StorIO, keyed by each rating's
 * uniqueObjectId in the objectId column. The put resolver flattens a UserRating into columns,
 * turning dates into strings. The get resolver rebuilds it through the constructor and
 * parseDateTime, while deletes and updates match on the same id. onUpgrade has a single step that
 * discards the table, and getRatingsByUser is the only filtered query.
 */
package app.storage.tables

import android.content.ContentValues
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import com.branera.core.model.ratings.UserRating
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class UserRatingTable(storIOSQLite: StorIOSQLite) : BaseTable<UserRating>(storIOSQLite, UserRating::class.java, UserRatingTable.UserRatingPutResolver(), UserRatingTable.UserRatingGetResolver(), UserRatingTable.UserRatingDeleteResolver()) {

    /**
     * Same value as TABLE_NAME, which the queries and schema use.
     */
    override val tableName = "userRatings"

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Below version 27 the table is dropped and recreated from the current schema, so every
        // stored rating is lost; no rows are copied.
        if (oldVersion < 27) {
            db.execSQL("DROP TABLE IF EXISTS " + UserRatingTable.Companion.TABLE_NAME)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        // Ignores version and always builds the current column set.
        return Schema.builder().tableName(UserRatingTable.Companion.TABLE_NAME)
                .primaryKey(UserRatingTable.Companion.ID_COL)
                .textColumn(UserRatingTable.Companion.USER_UUID_COL)
                .textColumn(UserRatingTable.Companion.COMMENT_COL)
                .textColumn(UserRatingTable.Companion.ENTITY_ID_COL)
                .intColumn(UserRatingTable.Companion.ENTITY_VERSION_COL)
                .intColumn(UserRatingTable.Companion.SCORE_COL)
                .textColumn(UserRatingTable.Companion.CREATED_AT_COL)
                .textColumn(UserRatingTable.Companion.UPDATED_AT_COL)
                .build()
    }

    fun getRatingsByUser(userUUID: String?): List<UserRating> {
        // A null userUUID returns an empty list without querying the database.
        if (userUUID != null) {
            return getItems(Query.builder()
                    .table(UserRatingTable.Companion.TABLE_NAME)
                    .where(UserRatingTable.Companion.USER_UUID_COL + " = ?")
                    .whereArgs(*arrayOf(userUUID))
                    .build())
        }
        return emptyList<UserRating>()
    }

    class UserRatingDeleteResolver : DefaultDeleteResolver<UserRating>() {
        override fun mapToDeleteQuery(obj: UserRating): DeleteQuery {
            // Matches the row by uniqueObjectId, the same key used for updates and stored in
            // objectId.
            return DeleteQuery.builder()
                    .table(UserRatingTable.Companion.TABLE_NAME)
                    .where(UserRatingTable.Companion.ID_COL + " = ?")
                    .whereArgs(*arrayOf<Any>(obj.uniqueObjectId))
                    .build()
        }
    }

    class UserRatingPutResolver : BasePutResolver<UserRating>() {
        override fun mapToInsertQuery(obj: UserRating): InsertQuery {
            return InsertQuery.builder()
                    .table(UserRatingTable.Companion.TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(obj: UserRating): UpdateQuery {
            // StorIO uses this where clause to choose between updating an existing row and
            // inserting a new one.
            return UpdateQuery.builder()
                    .table(UserRatingTable.Companion.TABLE_NAME)
                    .where(UserRatingTable.Companion.ID_COL + " = ?")
                    .whereArgs(*arrayOf<Any>(obj.uniqueObjectId))
                    .build()
        }

        override fun mapToContentValues(obj: UserRating): ContentValues {
            // Dates are stored through toString and read back with parseDateTime, so the two
            // formats must agree. A null date passes null to putIfNotNull.
            val values = ContentValues()
            values.put(UserRatingTable.Companion.ID_COL, obj.uniqueObjectId)
            values.put(UserRatingTable.Companion.USER_UUID_COL, obj.userUUID)
            values.put(UserRatingTable.Companion.COMMENT_COL, obj.comment)
            values.put(UserRatingTable.Companion.ENTITY_ID_COL, obj.entityId)
            values.put(UserRatingTable.Companion.ENTITY_VERSION_COL, obj.entityVersion)
            putInteger(values, UserRatingTable.Companion.SCORE_COL, obj.score)
            putIfNotNull(values, UserRatingTable.Companion.CREATED_AT_COL, obj.createdAt?.toString())
            putIfNotNull(values, UserRatingTable.Companion.UPDATED_AT_COL, obj.updatedAt?.toString())
            return values
        }
    }

    class UserRatingGetResolver : BaseGetResolver<UserRating>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): UserRating {
            // The arguments are positional and must follow the UserRating constructor order. The
            // objectId column is not read. entityVersion is read as a nullable int, while score
            // uses getInt.
            return UserRating(
                    getString(cursor, UserRatingTable.Companion.USER_UUID_COL),
                    getString(cursor, UserRatingTable.Companion.COMMENT_COL),
                    getString(cursor, UserRatingTable.Companion.ENTITY_ID_COL),
                    getNullableInt(cursor, UserRatingTable.Companion.ENTITY_VERSION_COL),
                    getInt(cursor, UserRatingTable.Companion.SCORE_COL),
                    parseDateTime(getString(cursor, UserRatingTable.Companion.CREATED_AT_COL)),
                    parseDateTime(getString(cursor, UserRatingTable.Companion.UPDATED_AT_COL))
            )
        }
    }

    companion object {
        /*
    DB Table & Columns
     */
        const val TABLE_NAME = "userRatings"
        /**
         * Primary key; holds uniqueObjectId.
         */
        const val ID_COL = "objectId"
        const val USER_UUID_COL = "userUUID"
        const val COMMENT_COL = "comment"
        const val ENTITY_ID_COL = "entityId"
        const val ENTITY_VERSION_COL = "entityVersion"
        const val SCORE_COL = "score"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
    }
}
