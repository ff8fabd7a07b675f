/*
 * Stores community members in the communityMembers SQLite table through StorIO, converting between
 * CommunityMember objects and rows. The table class declares the schema and the upgrade rule, and
 * offers a lookup by the integer id. Three nested resolvers handed to BaseTable do the
 * conversions: the put resolver builds ContentValues and insert or update queries, the get
 * resolver rebuilds members from cursor rows, and the delete resolver targets rows. Updates and
 * deletes match the text uuid primary key, whereas findMemberById searches the separate id column.
 */
package app.community.db

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getBoolean
import app.storage.tables.getDouble
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.community.CommunityMember
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class CommunityMemberTable(storIOSQLite: StorIOSQLite) : BaseTable<CommunityMember>(
        storIOSQLite,
        CommunityMember::class.java,
        CommunityMemberPutResolver(),
        CommunityMemberGetResolver(),
        CommunityMemberDeleteResolver()) {

    /**
     * These strings are the SQL column names stored on disk, so renaming one stops it matching
     * tables already created, unless onUpgrade rebuilds the table.
     */
    companion object {
        const val TABLE_NAME = "communityMembers"
        const val UUID_COL = "uuid"
        const val ID_COL = "id"
        const val DISPLAY_NAME_COL = "displayName"
        const val FIRST_NAME_COL = "firstName"
        const val LAST_NAME_COL = "lastName"
        const val IS_ADMIN_COL = "isAdmin"
        const val REPUTATION_COL = "reputation"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val PROFILE_IMAGE_COL = "profileImage"
        const val IMAGE_CACHE_PATH_COL = "imageCachePath"
    }

    override val tableName: String = TABLE_NAME

    /**
     * Rebuilding drops every cached member row, so an upgrade from 59 starts with an empty table,
     * while an upgrade from 60 or later leaves it untouched; the new table uses the schema for
     * currentVersion.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, currentVersion: Int) {
        // Databases older than version 60 get this table recreated from scratch
        if (oldVersion < 60) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(currentVersion))
        }
    }

    /**
     * uuid is the primary key that update and delete queries match on; id is declared as an
     * ordinary column, separate from the key.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .textPrimaryKey(UUID_COL)
                .intColumn(ID_COL)
                .textColumn(DISPLAY_NAME_COL)
                .textColumn(FIRST_NAME_COL)
                .textColumn(LAST_NAME_COL)
                .realColumn(REPUTATION_COL)
                .booleanColumn(IS_ADMIN_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .textColumn(PROFILE_IMAGE_COL)
                .textColumn(IMAGE_CACHE_PATH_COL)
                .build()
    }

    /**
     * A null id returns null at once without touching the database. Otherwise the query searches
     * the id column, not the uuid key, and limit 1 means only the first matching row comes back if
     * several share an id.
     */
    fun findMemberById(id: Int?): CommunityMember? {
        return if (id != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(id)
                    .limit(1)
                    .build()
            val members = query(query)
            members.firstOrNull()
        } else {
            null
        }
    }

    class CommunityMemberPutResolver : BasePutResolver<CommunityMember>() {

        /**
         * Timestamps are stored as their toString text and read back through parseDateTime in the
         * get resolver; the imageUrlPath field is stored in the profileImage column.
         */
        override fun mapToContentValues(obj: CommunityMember): ContentValues {
            val content = ContentValues()
            putIfNotNull(content, UUID_COL, obj.uuid)
            putInteger(content, ID_COL, obj.id)
            putIfNotNull(content, DISPLAY_NAME_COL, obj.displayName)
            putIfNotNull(content, FIRST_NAME_COL, obj.firstName)
            putIfNotNull(content, LAST_NAME_COL, obj.lastName)
            putDouble(content, REPUTATION_COL, obj.reputation)
            putBoolean(content, IS_ADMIN_COL, obj.isAdmin)
            putIfNotNull(content, CREATED_AT_COL, obj.createdAt?.toString())
            putIfNotNull(content, UPDATED_AT_COL, obj.updatedAt?.toString())
            // deletedAt goes through ContentValues.put directly, so a null value still adds the
            // key and an update writes NULL to the column, clearing an earlier deletion time.
            content.put(DELETED_AT_COL, obj.deletedAt?.toString())
            putIfNotNull(content, PROFILE_IMAGE_COL, obj.imageUrlPath)
            putIfNotNull(content, IMAGE_CACHE_PATH_COL, obj.imageCachePath)
            return content
        }

        /**
         * The insert query names only the table; the row content itself comes from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(obj: CommunityMember): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * Updates match the uuid primary key, the same key the delete resolver uses.
         */
        override fun mapToUpdateQuery(obj: CommunityMember): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$UUID_COL = ?")
                    .whereArgs(obj.uuid)
                    .build()
        }
    }

    class CommunityMemberGetResolver : BaseGetResolver<CommunityMember>() {

        /**
         * isAdmin is the only read given a fallback value, false; the three timestamps go through
         * parseDateTime to undo the toString text written by the put resolver.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CommunityMember {
            return CommunityMember(
                    id = getInt(cursor, ID_COL),
                    uuid = getString(cursor, UUID_COL),
                    displayName = getString(cursor, DISPLAY_NAME_COL),
                    firstName = getString(cursor, FIRST_NAME_COL),
                    lastName = getString(cursor, LAST_NAME_COL),
                    reputation = getDouble(cursor, REPUTATION_COL),
                    isAdmin = getBoolean(cursor, IS_ADMIN_COL, false),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                    imageUrlPath = getString(cursor, PROFILE_IMAGE_COL),
                    imageCachePath = getString(cursor, IMAGE_CACHE_PATH_COL)
            )
        }
    }

    class CommunityMemberDeleteResolver : DefaultDeleteResolver<CommunityMember>() {

        /**
         * Removes the row whose uuid matches, instead of setting deletedAt.
         */
        override fun mapToDeleteQuery(obj: CommunityMember): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$UUID_COL = ?")
                    .whereArgs(obj.uuid)
                    .build()
        }
    }
}
