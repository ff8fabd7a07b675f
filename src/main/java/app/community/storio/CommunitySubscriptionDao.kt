/*
 * Maps CommunitySubscription objects to and from the communitySubscriptions SQLite table through
 * StorIO, giving BaseDao a put, a get and a delete resolver built on the companion's column names.
 * The put resolver extends StorIO's DefaultPutResolver, which first runs the id-keyed update and
 * inserts only when no row was updated. Timestamps are stored as toString text and parsed back by
 * parseDateTime. The memberId column is filled from createdByMemberId and read back into that same
 * property.
 */
package app.community.storio

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.DateTimeGetResolver
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.community.CommunitySubscription
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import kotlin.DeprecationLevel.WARNING

@Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
class CommunitySubscriptionDao(storIOSQLite: StorIOSQLite) :
    BaseDao<CommunitySubscription>(
        storIOSQLite,
        CommunitySubscription::class.java,
        CommunitySubscriptionPutResolver(),
        CommunitySubscriptionGetResolver(),
        CommunitySubscriptionDeleteResolver()
    ) {

    override val tableName: String = TABLE_NAME

    /**
     * Databases before version 21 drop and recreate this table, discarding stored subscriptions;
     * from 21 on the method does nothing. For example, 20 to 22 rebuilds the table, but 22 to 23
     * does not.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 21) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * Six columns, matching the six keys written by the put resolver and read by the get resolver.
     */
    override fun createTableQuery(version: Int): String {
        return Schema
            .table()
            .tableName(TABLE_NAME)
            .column(ID_COL)
            .intColumn(COMMUNITY_GROUP_ID_COL)
            .intColumn(MEMBER_ID_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(UPDATED_AT_COL)
            .textColumn(DELETED_AT_COL)
            .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
    class CommunitySubscriptionPutResolver : DefaultPutResolver<CommunitySubscription>() {
        override fun mapToContentValues(communitySubscription: CommunitySubscription): ContentValues {
            val contentValues = ContentValues()

            // Every value goes through ContentValues.put, so null timestamps are stored as SQL
            // NULL rather than left out.
            contentValues.put(ID_COL, communitySubscription.id)
            contentValues.put(COMMUNITY_GROUP_ID_COL, communitySubscription.communityGroupId)
            contentValues.put(MEMBER_ID_COL, communitySubscription.createdByMemberId)
            contentValues.put(CREATED_AT_COL, communitySubscription.createdAt?.toString())
            contentValues.put(UPDATED_AT_COL, communitySubscription.updatedAt?.toString())
            contentValues.put(DELETED_AT_COL, communitySubscription.deletedAt?.toString())

            return contentValues
        }

        /**
         * Only the table is named; the row's columns, id included, come from mapToContentValues.
         */
        override fun mapToInsertQuery(communitySubscription: CommunitySubscription): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        /**
         * The query is keyed on id, so a put whose id is already present rewrites that row instead
         * of adding a second one.
         */
        override fun mapToUpdateQuery(communitySubscription: CommunitySubscription): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(communitySubscription.id)
                .build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
    class CommunitySubscriptionGetResolver : DateTimeGetResolver<CommunitySubscription>() {
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): CommunitySubscription {
            // Every integer is read with getInt, so no column here is treated as nullable; each
            // timestamp string passes through parseDateTime.
            return CommunitySubscription(
                id = getInt(cursor, ID_COL),
                communityGroupId = getInt(cursor, COMMUNITY_GROUP_ID_COL),
                createdByMemberId = getInt(cursor, MEMBER_ID_COL),
                createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL))
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
    class CommunitySubscriptionDeleteResolver : DefaultDeleteResolver<CommunitySubscription>() {
        /**
         * Removes the row or rows whose id equals the subscription's id.
         */
        override fun mapToDeleteQuery(communitySubscription: CommunitySubscription): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(communitySubscription.id)
                .build()
        }
    }

    /**
     * These names define both the schema and the mapping keys. A changed name takes effect on
     * existing installs only when onUpgrade recreates the table.
     */
    companion object {
        const val TABLE_NAME = "communitySubscriptions"

        const val ID_COL = "id"
        const val COMMUNITY_GROUP_ID_COL = "communityGroupId"
        const val MEMBER_ID_COL = "memberId"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
    }
}
