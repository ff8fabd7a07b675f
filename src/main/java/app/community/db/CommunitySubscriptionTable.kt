/*
 * Maps CommunitySubscription objects to and from rows of an SQLCipher table through StorIO. The
 * three nested resolvers are handed to BaseTable: one turns an object into ContentValues with
 * insert and update targets, one builds an object from a cursor row, and one builds a delete by
 * id. The lookups only return rows whose deletedAt is NULL, so a subscription with deletedAt set
 * stays stored but is hidden from them. The companion's column names tie the schema, the queries
 * and the mappers together, so a rename must reach all of them.
 */
package app.community.db

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseGetResolver
import app.storage.tables.BaseTable
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.community.CommunitySubscription
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

/**
 * The three mappers passed to BaseTable decide how every put, get and delete of a
 * CommunitySubscription becomes SQL for this table.
 */
class CommunitySubscriptionTable(storIOSQLite: StorIOSQLite): BaseTable<CommunitySubscription>(
        storIOSQLite,
        CommunitySubscription::class.java,
        SubscriptionContentValuesMapper(),
        SubscriptionCursorMapper(),
        SubscriptionDeleteMapper()
    ) {

    override val tableName: String = TABLE_NAME

    /**
     * Upgrading from any version below 21 drops the table and rebuilds it empty, so stored
     * subscriptions are lost. For example, 20 to 21 rebuilds it, while 21 to 22 leaves it as it
     * is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 21) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not used, so every version gets the same columns. Member and group
     * ids are integer columns, and the three timestamps are stored as text.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.newTable()
                .tableName(TABLE_NAME)
                .primaryKey(ID_COL)
                .intColumn(COMMUNITY_GROUP_ID_COL)
                .intColumn(MEMBER_ID_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .build()
    }

    /**
     * Gets the list of subscriptions relative to a community group.
     *
     * @param communityGroupId  the id of the community group.
     * @return                  the list of subscriptions.
     */
    fun getSubscriptionsByGroupId(communityGroupId: Int?): List<CommunitySubscription> {
        // With a null group id no query runs, and the caller gets an empty list rather than null.
        if (communityGroupId == null) {
            return emptyList()
        }

        // The group id is bound through whereArgs rather than spliced into the SQL. The deletedAt
        // IS NULL condition leaves out subscriptions that carry a deletion time.
        return queryList(
            Query.builder()
                .table(TABLE_NAME)
                .where("$COMMUNITY_GROUP_ID_COL = ?  AND  $DELETED_AT_COL IS NULL")
                .whereArgs(communityGroupId)
                .build()
        )
    }

    /**
     * Gets the subscription of a member to a community group if available.
     *
     * @param communityGroupId  the id of the community group.
     * @param memberId          the id of the member.
     * @return                  the subscription if available, null otherwise.
     */
    fun findSubscription(communityGroupId: Int?, memberId: Int?): CommunitySubscription? {
        // If either id is null no lookup is possible, so the method returns null, just as it does
        // when no row matches.
        if (communityGroupId == null || memberId == null) {
            return null
        }
        // The limit of 1 with firstOrNull returns one row or null. If several live rows match the
        // same group and member, the one returned is not defined, because the query has no
        // ordering.
        return queryList(
                Query.builder()
                        .table(TABLE_NAME)
                        .where("$COMMUNITY_GROUP_ID_COL = ?  AND  $MEMBER_ID_COL = ?  AND  $DELETED_AT_COL IS NULL")
                        .whereArgs(communityGroupId, memberId)
                        .limit(1)
                        .build())
                .firstOrNull()
    }

    /**
     * These column names are shared by createTableQuery, the lookups and all three mappers.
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

    /**
     * DefaultPutResolver uses mapToUpdateQuery to update the row with the same id and inserts a
     * new row when none matched.
     */
    class SubscriptionContentValuesMapper: DefaultPutResolver<CommunitySubscription>() {
        override fun mapToContentValues(subscription: CommunitySubscription): ContentValues {
            return ContentValues().also { values ->
                values.put(ID_COL, subscription.id)
                values.put(COMMUNITY_GROUP_ID_COL, subscription.communityGroupId)
                // The memberId column is filled from createdByMemberId, and
                // SubscriptionCursorMapper reads it back into the same property, so the two
                // mappings must change together.
                values.put(MEMBER_ID_COL, subscription.createdByMemberId)
                // Timestamps are stored as their toString text and read back with parseDateTime,
                // so the two formats must agree. A null timestamp is written as SQL NULL.
                values.put(CREATED_AT_COL, subscription.createdAt?.toString())
                values.put(UPDATED_AT_COL, subscription.updatedAt?.toString())
                values.put(DELETED_AT_COL, subscription.deletedAt?.toString())
            }
        }

        /**
         * The insert only names the table, and the column values come from mapToContentValues.
         */
        override fun mapToInsertQuery(subscription: CommunitySubscription): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        /**
         * The update matches only on id, so an object with a different id never overwrites this
         * row.
         */
        override fun mapToUpdateQuery(subscription: CommunitySubscription): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(subscription.id)
                .build()
        }
    }

    /**
     * Each getInt and getString reads a column by name, so the column order of the table does not
     * matter here.
     */
    class SubscriptionCursorMapper : BaseGetResolver<CommunitySubscription>() {
        override fun mapFromCursor(db: StorIOSQLite, cursor: Cursor): CommunitySubscription {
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

    /**
     * This removes the row outright, unlike the deletedAt marker that the lookups filter on.
     */
    class SubscriptionDeleteMapper: DefaultDeleteResolver<CommunitySubscription>() {
        override fun mapToDeleteQuery(obj: CommunitySubscription): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }

    }
}
