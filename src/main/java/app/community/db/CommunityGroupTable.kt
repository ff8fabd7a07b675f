/*
 * Stores CommunityGroup objects in a local SQLite table keyed by integer id and reads them back.
 * Timestamps are flattened into text columns and the nested stats into a single subscription count
 * column. BaseTable receives three nested resolvers at construction: ContentValuesMapper writes
 * values and targets insert or update by id, CursorMapper rebuilds the object and its stats from a
 * row, and DeleteQueryMapper removes one row by id. The schema, the mappers and the migration all
 * read the companion constants.
 */
package app.community.db

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getInt
import app.storage.tables.getString
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.branera.branera.model.community.CommunityGroup
import com.branera.branera.model.community.CommunityGroupStats
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class CommunityGroupTable(storIOSQLite: StorIOSQLite
) : BaseTable<CommunityGroup>(
        storIOSQLite,
        CommunityGroup::class.java,
        ContentValuesMapper(),
        CursorMapper(),
        DeleteQueryMapper()
) {
    override val tableName = TABLE_NAME

    /**
     * Upgrades from any version below 60 drop and recreate the table, so cached groups are lost
     * and have to be stored again. From 60 upward the existing table is kept.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 60) {
            db.execSQL("""
                DROP TABLE IF EXISTS $TABLE_NAME
            """.trimIndent())

            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is ignored. Timestamps are stored as text, and stats contributes only
     * one integer column.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .integerPrimaryKey(ID_COL)
                .intColumn(CREATED_BY_MEMBER_COL)
                .textColumn(NAME_COL)
                .textColumn(DESCRIPTION_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .intColumn(SUBSCRIPTION_COUNT_COL)
                .textColumn(RECENT_ACTIVITY_COL)
                .build()
    }

    /**
     * Returns null when no row has this id; since id is the primary key, at most one row can
     * match.
     */
    fun findById(groupId: Int?): CommunityGroup? {
        return query(Query.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(groupId)
                .limit(1)
                .build()
        ).firstOrNull()
    }

    class ContentValuesMapper : BasePutResolver<CommunityGroup>() {
        override fun mapToInsertQuery(item: CommunityGroup): InsertQuery {
            return InsertQuery.builder().table(TABLE_NAME).build()
        }

        /**
         * Updates are targeted by id, so changing an object's id writes to a different row instead
         * of renaming the stored one.
         */
        override fun mapToUpdateQuery(item: CommunityGroup): UpdateQuery {
            return UpdateQuery.builder().table(TABLE_NAME).where("$ID_COL = ?").whereArgs(item.id).build()
        }

        /**
         * Date values are stored through toString and read back by CursorMapper through
         * parseDateTime, so the text form written here has to be one that parseDateTime accepts.
         */
        override fun mapToContentValues(item: CommunityGroup): ContentValues {
            val contentValues = ContentValues().apply {
                put(ID_COL, item.id)
                putInteger(this, CREATED_BY_MEMBER_COL, item.createdByMemberId)
                putIfNotNull(this, NAME_COL, item.name)
                putIfNotNull(this, DESCRIPTION_COL, item.description)
                putIfNotNull(this, CREATED_AT_COL, item.createdAt?.toString())
                putIfNotNull(this, UPDATED_AT_COL, item.updatedAt?.toString())
                // Unlike the neighbouring helper calls, this goes straight to ContentValues.put. A
                // null deletion time is therefore written as SQL NULL and clears a previously
                // stored value on update.
                put(DELETED_AT_COL, item.deletedAt?.toString())
                // Only subscriptionCount is persisted from stats, and a null stats object yields a
                // null count.
                putInteger(this, SUBSCRIPTION_COUNT_COL, item.stats?.subscriptionCount)
                putIfNotNull(this, RECENT_ACTIVITY_COL, item.recentActivity?.toString())
            }

            return contentValues
        }
    }

    class CursorMapper : BaseGetResolver<CommunityGroup>() {
        /**
         * The id is unwrapped with !!, so a row without an id throws. stats is always constructed,
         * even when the count column is empty, so readers get a non-null stats object with a
         * possibly null count.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CommunityGroup {
            return CommunityGroup(
                    getInt(cursor, ID_COL)!!,
                    getInt(cursor, CREATED_BY_MEMBER_COL),
                    getString(cursor, NAME_COL),
                    getString(cursor, DESCRIPTION_COL),
                    parseDateTime(getString(cursor, CREATED_AT_COL)),
                    parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    parseDateTime(getString(cursor, DELETED_AT_COL)),
                    stats = CommunityGroupStats(
                        subscriptionCount = getInt(cursor, SUBSCRIPTION_COUNT_COL)
                    ),
                    recentActivity = parseDateTime(getString(cursor, RECENT_ACTIVITY_COL))
            )
        }
    }

    /**
     * Deletion matches on id alone.
     */
    class DeleteQueryMapper : DefaultDeleteResolver<CommunityGroup>() {
        override fun mapToDeleteQuery(item: CommunityGroup): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(item.id)
                    .build()
        }
    }

    /**
     * The schema, the mappers and the queries all share these column names. Renaming one affects
     * newly created tables only, unless onUpgrade recreates the existing one.
     */
    companion object {
        const val TABLE_NAME = "communityGroups"
        const val ID_COL = "id"
        const val CREATED_BY_MEMBER_COL = "createdByMember"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val SUBSCRIPTION_COUNT_COL = "subscriptionCount"
        const val RECENT_ACTIVITY_COL = "recentActivity"
    }
}
