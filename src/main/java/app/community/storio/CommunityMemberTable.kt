/*
 * Stores CommunityMember objects in a SQLite table through StorIO. The table class hands BaseDao
 * its schema and upgrade step, and three nested resolvers map members to and from rows. The text
 * uuid, not the integer id, is the primary key, and both the put resolver's update query and the
 * delete query match on it. So uuid alone decides whether a put updates an existing row or inserts
 * a new one. Timestamps are written as text with toString and read back through parseDateTime.
 */
package app.community.storio

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.tables.getBoolean
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.community.CommunityMember
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class CommunityMemberTable(storIOSQLite: StorIOSQLite) : BaseDao<CommunityMember>(storIOSQLite,
        CommunityMember::class.java,
        CommunityMemberPutResolver(),
        CommunityMemberGetResolver(),
        CommunityMemberDeleteResolver()
) {

    override val tableName: String = TABLE_NAME

    /**
     * Upgrading from below 25 drops the table with every stored member and recreates it empty.
     * Later upgrades leave it unchanged.
     */
    public override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // If the version is under 25, drop and recreate
        if (oldVersion < 25) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * version is unused. uuid is the text primary key, while id is an ordinary integer column with
     * no uniqueness constraint in this schema, so two rows may share an id.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .textPrimaryKey(UUID_COL)
                .intColumn(ID_COL)
                .textColumn(DISPLAY_NAME_COL)
                .textColumn(FIRST_NAME_COL)
                .textColumn(LAST_NAME_COL)
                .booleanColumn(IS_ADMIN_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .textColumn(PROFILE_IMAGE_COL)
                .textColumn(IMAGE_CACHE_PATH_COL)
                .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class CommunityMemberPutResolver : ContentValuesPutResolver<CommunityMember>() {

        override fun mapToInsertQuery(obj: CommunityMember): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * StorIO's default put looks for a row with this uuid, updates it if found and inserts
         * otherwise. Two puts with the same uuid but different ids therefore end up as one row
         * holding the later put's values.
         */
        override fun mapToUpdateQuery(obj: CommunityMember): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$UUID_COL = ?")
                    .whereArgs(obj.uuid)
                    .build()
        }

        override fun mapToContentValues(obj: CommunityMember): ContentValues {
            return ContentValues().apply {
                // uuid is written with the other fields, so an inserted row is stored under the
                // member's own key.
                putString(this, UUID_COL, obj.uuid)
                putInteger(this, ID_COL, obj.id)
                putString(this, DISPLAY_NAME_COL, obj.displayName)
                putString(this, FIRST_NAME_COL, obj.firstName)
                putString(this, LAST_NAME_COL, obj.lastName)
                putBoolean(this, IS_ADMIN_COL, obj.isAdmin)
                putString(this, CREATED_AT_COL, obj.createdAt?.toString())
                putString(this, UPDATED_AT_COL, obj.updatedAt?.toString())
                // deletedAt goes through ContentValues.put directly, which stores SQL NULL when
                // the member has no deletion time.
                put(DELETED_AT_COL, obj.deletedAt?.toString())
                // The profileImage column holds imageUrlPath, and imageCachePath has a column of
                // its own. These column names are what the get resolver reads back.
                putString(this, PROFILE_IMAGE_COL, obj.imageUrlPath)
                putString(this, IMAGE_CACHE_PATH_COL, obj.imageCachePath)
            }
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class CommunityMemberGetResolver : DateTimeGetResolver<CommunityMember>() {

        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CommunityMember {
            return CommunityMember(
                    id = getInt(cursor, ID_COL),
                    uuid = getString(cursor, UUID_COL),
                    displayName = getString(cursor, DISPLAY_NAME_COL),
                    firstName = getString(cursor, FIRST_NAME_COL),
                    lastName = getString(cursor, LAST_NAME_COL),
                    isAdmin = getBoolean(cursor, IS_ADMIN_COL, false),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                    imageUrlPath = getString(cursor, PROFILE_IMAGE_COL),
                    imageCachePath = getString(cursor, IMAGE_CACHE_PATH_COL)
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class CommunityMemberDeleteResolver : DefaultDeleteResolver<CommunityMember>() {

        /**
         * Deletion matches uuid, the primary key, so a member whose uuid is null or changed will
         * not match its stored row.
         */
        override fun mapToDeleteQuery(obj: CommunityMember): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$UUID_COL = ?")
                    .whereArgs(obj.uuid)
                    .build()
        }
    }

    companion object {
        const val TABLE_NAME = "communityMembers"
        const val ID_COL = "id"
        const val UUID_COL = "uuid"
        const val DISPLAY_NAME_COL = "displayName"
        const val FIRST_NAME_COL = "firstName"
        const val LAST_NAME_COL = "lastName"
        const val IS_ADMIN_COL = "isAdmin"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        /**
         * Renaming a constant changes only the CREATE statement. A table that already exists keeps
         * its columns unless an upgrade from below 25 rebuilds it.
         */
        const val IMAGE_CACHE_PATH_COL = "imageCachePath"
        const val PROFILE_IMAGE_COL = "profileImage"
    }
}
