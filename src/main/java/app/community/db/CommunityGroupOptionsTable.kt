/*
 * Maps CommunityGroupOptions objects to and from a local SQLite table keyed by an integer id, and
 * adds lookups and deletes by community group id. The three nested resolvers are handed to
 * BaseTable at construction. ContentValuesMapper turns an object into column values plus insert
 * and update targets, CursorMapper builds an object from a row, and DeleteQueryMapper targets one
 * row by id. Schema creation, migration and all mappers read the same companion constants, so they
 * agree on column names only through those shared strings.
 */
package app.community.db

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseTable
import app.storage.tables.getBoolean
import app.storage.tables.getNullableInt
import app.storage.tables.getString
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.branera.branera.model.community.CommunityGroupOptions
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class CommunityGroupOptionsTable(
        storIOSQLite: StorIOSQLite
) : BaseTable<CommunityGroupOptions>(
        storIOSQLite,
        CommunityGroupOptions::class.java,
        ContentValuesMapper(),
        CursorMapper(),
        DeleteQueryMapper()
) {
    override val tableName = TABLE_NAME

    /**
     * Any upgrade from a schema version below 21 drops the table and rebuilds it, discarding
     * stored rows. Upgrading from 20 recreates the table; upgrading from 21 or later leaves it
     * untouched here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 21) {
            db.execSQL("""
                DROP TABLE IF EXISTS $TABLE_NAME
            """.trimIndent())

            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not read, so every call returns the same schema.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .integerPrimaryKey(ID_COL)
                .intColumn(COMMUNITY_GROUP_ID_COL)
                .booleanColumn(PUBLIC_COL)
                .textColumn(ORGANIZATION_COL)
                .booleanColumn(MEMBER_CAN_INVITE_COL)
                .intColumn(LA_COURSE_ID_COL)
                .build()
    }

    /**
     * A null id returns before any query is built, so nothing is deleted. Otherwise every row with
     * that community group id is removed, not just the first.
     */
    fun deleteByCommunityGroupId(communityGroupId: Int?) {
        if (communityGroupId == null) {
            return
        }

        val query = DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$COMMUNITY_GROUP_ID_COL = ?")
                .whereArgs(communityGroupId)
                .build()

        delete(query)
    }

    /**
     * Returns null when no row matches; if several rows share the group id, limit(1) means only
     * the first one is read.
     */
    fun findByCommunityGroupId(communityGroupId: Int?): CommunityGroupOptions? {
        return query(Query.builder()
                .table(TABLE_NAME)
                .where("$COMMUNITY_GROUP_ID_COL = ?")
                .whereArgs(communityGroupId)
                .limit(1)
                .build()
        ).firstOrNull()
    }

    /**
     * StorIO's DefaultPutResolver uses the update query's id match to choose between updating an
     * existing row and inserting a new one, so the id written into the values is what identifies
     * the row.
     */
    class ContentValuesMapper : DefaultPutResolver<CommunityGroupOptions>() {
        override fun mapToContentValues(item: CommunityGroupOptions): ContentValues {
            val values = ContentValues()
            values.put(ID_COL, item.id)
            values.put(COMMUNITY_GROUP_ID_COL, item.communityGroupId)
            values.put(PUBLIC_COL, item.public)
            values.put(ORGANIZATION_COL, item.organization)
            values.put(MEMBER_CAN_INVITE_COL, item.memberCanInvite)
            values.put(LA_COURSE_ID_COL, item.laCourseId)
            return values
        }

        override fun mapToInsertQuery(item: CommunityGroupOptions): InsertQuery {
            return InsertQuery.builder().table(TABLE_NAME).build()
        }

        override fun mapToUpdateQuery(item: CommunityGroupOptions): UpdateQuery {
            return UpdateQuery.builder().table(TABLE_NAME).where("$ID_COL = ?").whereArgs(item.id).build()
        }
    }

    /**
     * The id column is unwrapped with !!, so a row with a null id throws. The two flags fall back
     * to false through the default argument, while the group and course ids stay nullable.
     */
    class CursorMapper : DefaultGetResolver<CommunityGroupOptions>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CommunityGroupOptions {
            return CommunityGroupOptions(
                    getNullableInt(cursor, ID_COL)!!,
                    getNullableInt(cursor, COMMUNITY_GROUP_ID_COL),
                    getBoolean(cursor, PUBLIC_COL, default = false),
                    getString(cursor, ORGANIZATION_COL),
                    getBoolean(cursor, MEMBER_CAN_INVITE_COL, default = false),
                    getNullableInt(cursor, LA_COURSE_ID_COL)
            )
        }
    }

    /**
     * Deletes match on id alone, so the other fields of the passed object play no part.
     */
    class DeleteQueryMapper : DefaultDeleteResolver<CommunityGroupOptions>() {
        override fun mapToDeleteQuery(item: CommunityGroupOptions): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(item.id)
                    .build()
        }
    }

    /**
     * These strings are the SQL column names, and a constant's Kotlin name need not match its
     * stored name, as with ORGANIZATION_COL. Changing a value alters createTableQuery and the
     * mappers but not an existing table, unless onUpgrade recreates it.
     */
    companion object {
        const val TABLE_NAME = "communityOptions"
        const val ID_COL = "id"
        const val COMMUNITY_GROUP_ID_COL = "communityGroupId"
        const val PUBLIC_COL = "public"
        const val ORGANIZATION_COL = "org"
        const val MEMBER_CAN_INVITE_COL = "memberCanInvite"
        const val LA_COURSE_ID_COL = "laCourseId"
    }
}
