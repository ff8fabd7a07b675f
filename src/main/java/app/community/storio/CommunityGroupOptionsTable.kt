/*
 * Persists CommunityGroupOptions rows in a SQLite table through StorIO. The table class gives
 * BaseDao its schema and upgrade step, and three nested resolvers turn objects into rows and rows
 * back into objects. A put uses the update query keyed on id to decide whether it updates an
 * existing row or inserts a new one. A read maps each cursor row back to an object, and a delete
 * removes the row with the object's id. Every mapping and the CREATE statement take their column
 * names from the companion constants, so schema and mappings agree only through those shared
 * names.
 */
package app.community.storio

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.tables.getBoolean
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.community.CommunityGroupOptions
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class CommunityGroupOptionsTable(storIOSQLite: StorIOSQLite) : BaseDao<CommunityGroupOptions>(storIOSQLite,
        CommunityGroupOptions::class.java,
        CommunityGroupOptionsPutResolver(),
        CommunityGroupOptionsGetResolver(),
        CommunityGroupOptionsDeleteResolver()
) {

    override val tableName: String = TABLE_NAME

    /**
     * Upgrading from any version below 21 drops the whole table with its rows and recreates it
     * empty. From 21 upward the existing table is left exactly as it is.
     */
    public override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // If the version is older than 21, drop and recreate
        if (oldVersion < 21) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not used, so every version gets the same six-column schema with id
     * as the integer primary key.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .intPrimaryKey(ID_COL)
                .intColumn(COMMUNITY_GROUP_ID_COL)
                .booleanColumn(PUBLIC_COL)
                .textColumn(ORGANIZATION_COL)
                .booleanColumn(MEMBER_CAN_INVITE_COL)
                .intColumn(LA_COURSE_ID_COL)
                .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class CommunityGroupOptionsPutResolver : DefaultPutResolver<CommunityGroupOptions>() {

        override fun mapToInsertQuery(obj: CommunityGroupOptions): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * StorIO's default put first looks for a row matching this where clause. If one exists it
         * is updated, and otherwise the row is inserted through mapToInsertQuery, so the id alone
         * decides between update and insert.
         */
        override fun mapToUpdateQuery(obj: CommunityGroupOptions): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }

        /**
         * id is written here as well, so an inserted row keeps the object's own id as its primary
         * key rather than one chosen by SQLite.
         */
        override fun mapToContentValues(obj: CommunityGroupOptions): ContentValues {
            return ContentValues().apply {
                put(ID_COL, obj.id)
                put(COMMUNITY_GROUP_ID_COL, obj.communityGroupId)
                put(PUBLIC_COL, obj.public)
                put(ORGANIZATION_COL, obj.organization)
                put(MEMBER_CAN_INVITE_COL, obj.memberCanInvite)
                put(LA_COURSE_ID_COL, obj.laCourseId)
            }
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class CommunityGroupOptionsGetResolver : DefaultGetResolver<CommunityGroupOptions>() {

        /**
         * false is passed as the fallback for both boolean columns, while the integer and text
         * columns are read by the names in the companion object.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CommunityGroupOptions {
            return CommunityGroupOptions(
                    id = getInt(cursor, ID_COL),
                    communityGroupId = getInt(cursor, COMMUNITY_GROUP_ID_COL),
                    public = getBoolean(cursor, PUBLIC_COL, false),
                    organization = getString(cursor, ORGANIZATION_COL),
                    memberCanInvite = getBoolean(cursor, MEMBER_CAN_INVITE_COL, false),
                    laCourseId = getInt(cursor, LA_COURSE_ID_COL)
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class CommunityGroupOptionsDeleteResolver : DefaultDeleteResolver<CommunityGroupOptions>() {

        override fun mapToDeleteQuery(obj: CommunityGroupOptions): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }
    }


    companion object {

        const val TABLE_NAME = "communityOptions"
        const val ID_COL = "id"
        const val COMMUNITY_GROUP_ID_COL = "communityGroupId"
        const val PUBLIC_COL = "public"
        /**
         * The stored column name org differs from the property name organization. Changing any of
         * these constants alters the CREATE statement but not a table that already exists, which
         * is only rebuilt when upgrading from a version below 21.
         */
        const val ORGANIZATION_COL = "org"
        const val MEMBER_CAN_INVITE_COL = "memberCanInvite"
        const val LA_COURSE_ID_COL = "laCourseId"
    }

}
