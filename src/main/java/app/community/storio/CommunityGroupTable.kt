/*
 * Stores CommunityGroup objects in a SQLite table through StorIO. The table class hands BaseDao
 * its schema and upgrade step, and three nested resolvers do the mapping. The put resolver
 * flattens a group into one row, turning its timestamps into text and its nested stats into a
 * single subscription count column. The get resolver reverses this by parsing the timestamp
 * strings and building a stats object. Update and delete both locate the row by the integer id,
 * and that id also decides whether a put updates a row or inserts one.
 */
package app.community.storio

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.community.CommunityGroup
import com.branera.branera.model.community.CommunityGroupStats
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class CommunityGroupTable(storIOSQLite: StorIOSQLite) : BaseDao<CommunityGroup>(storIOSQLite,
        CommunityGroup::class.java,
        CommunityGroupPutResolver(),
        CommunityGroupGetResolver(),
        CommunityGroupDeleteResolver()
) {

    override val tableName: String = TABLE_NAME

    /**
     * Any upgrade from below 22 drops the table with all stored groups and recreates it empty.
     * From 22 on the table is left untouched.
     */
    public override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // If the version is under 22, drop and recreate
        if (oldVersion < 22) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * version is ignored. The three timestamps are text columns holding the toString form written
     * by the put resolver.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .intPrimaryKey(ID_COL)
                .intColumn(CREATED_BY_MEMBER_COL)
                .textColumn(NAME_COL)
                .textColumn(DESCRIPTION_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .intColumn(SUBSCRIPTION_COUNT_COL)
                .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class CommunityGroupPutResolver : ContentValuesPutResolver<CommunityGroup>() {

        override fun mapToInsertQuery(obj: CommunityGroup): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * A put first checks for a row matching this id. A match is updated, and a miss falls
         * through to the insert query.
         */
        override fun mapToUpdateQuery(obj: CommunityGroup): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }

        override fun mapToContentValues(obj: CommunityGroup): ContentValues {
            return ContentValues().apply {
                put(ID_COL, obj.id)
                putInteger(this, CREATED_BY_MEMBER_COL, obj.createdByMemberId)
                putString(this, NAME_COL, obj.name)
                putString(this, DESCRIPTION_COL, obj.description)
                // Timestamps are saved as their toString text, and reading them back depends on
                // parseDateTime accepting that same text. A null timestamp gives a null string
                // here.
                putString(this, CREATED_AT_COL, obj.createdAt?.toString())
                putString(this, UPDATED_AT_COL, obj.updatedAt?.toString())
                // ContentValues.put with a null string stores SQL NULL, so a group without
                // deletedAt is saved with NULL in that column.
                put(DELETED_AT_COL, obj.deletedAt?.toString())
                // Only subscriptionCount is kept from stats. A null stats gives a null count,
                // which is handed to putInteger as it is.
                putInteger(this, SUBSCRIPTION_COUNT_COL, obj.stats?.subscriptionCount)
            }
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class CommunityGroupGetResolver : DateTimeGetResolver<CommunityGroup>() {

        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CommunityGroup {
            return CommunityGroup(
                    id = getInt(cursor, ID_COL),
                    createdByMemberId = getInt(cursor, CREATED_BY_MEMBER_COL),
                    name = getString(cursor, NAME_COL),
                    description = getString(cursor, DESCRIPTION_COL),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),

                    stats = CommunityGroupStats(
                            subscriptionCount = getInt(cursor, SUBSCRIPTION_COUNT_COL)
                    )
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class CommunityGroupDeleteResolver : DefaultDeleteResolver<CommunityGroup>() {

        override fun mapToDeleteQuery(obj: CommunityGroup): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }

    }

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
    }

}
