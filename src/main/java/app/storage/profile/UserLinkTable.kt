/*
 * Stores user profile links in the userLinks table through StorIO, one row per user and link type.
 * The put resolver flattens a UserLink, including its UserLinkType's id, name and description,
 * into ContentValues. The get resolver rebuilds the link and its type from a cursor row. Updates
 * and deletes both find a row by the uniqueId key that buildUniqueId derives, so every path that
 * addresses a row must derive it the same way.
 */
package app.storage.profile

import android.content.ContentValues
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getString
import com.branera.core.model.profile.UserLink
import com.branera.core.model.profile.UserLinkType
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class UserLinkTable (storIO: StorIOSQLite): BaseTable<UserLink>(
    storIO,
    UserLink::class.java,
    UserLinkPutResolver(),
    UserLinkGetResolver(),
    UserLinkDeleteResolver()
) {

    companion object {
        /**
         * Database constants
         */
        const val TABLE_NAME = "userLinks"

        /**
         * Primary key. It holds the value from buildUniqueId, while the link's own id is only a
         * plain text column under ID_COL.
         */
        const val UNIQUE_ID_COL = "uniqueId"
        const val ID_COL = "id"
        const val USER_UUID_COL = "userUUID"
        const val LINK_URL_COL = "linkUrl"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"

        /**
         * UserLinkType constants.
         */
        const val LINK_ID_COL = "linkId"
        const val LINK_NAME_COL = "linkName"
        const val LINK_DESCRIPTION_COL = "linkDescription"

        /**
         * The id is a combination of user uuid and link id.
         */
        fun buildUniqueId(userLink: UserLink): String {
            // Joins userUuid and the link type id with '|'. User "u1" with type "7" gives "u1|7",
            // and a null linkType gives "u1|null". Because this value is the primary key, a user
            // can hold only one row for each link type id.
            return StringBuilder()
                .append(userLink.userUuid)
                .append('|')
                .append(userLink.linkType?.id)
                .toString()
        }
    }

    override val tableName: String = TABLE_NAME

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Handle the upgrade
        if (oldVersion < 32) {
            // Upgrading from a schema version below 32 drops the table with all its rows and
            // rebuilds it. Upgrading from 32 or later leaves the table as it is.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        // The version argument is ignored, so the schema is always the same: uniqueId is the key
        // and every other column, dates included, is text.
        return Schema.createTable()
            .tableName(TABLE_NAME)
            .primaryKey(
                UNIQUE_ID_COL)
            .textColumn(ID_COL)
            .textColumn(USER_UUID_COL)
            .textColumn(LINK_URL_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(UPDATED_AT_COL)
            .textColumn(LINK_ID_COL)
            .textColumn(LINK_NAME_COL)
            .textColumn(LINK_DESCRIPTION_COL)
            .build()
    }

    /**
     * Find all userLinks with given userUuid.
     */
    fun findByUserUuid(userUuid: String?): List<UserLink> {
        // A null UUID skips the query and returns an empty list.
        userUuid?.let {
            val query = Query.builder()
                .table(TABLE_NAME)
                .where("$USER_UUID_COL = ?")
                .whereArgs(userUuid)
                .build()

            return query(query)
        }

        return listOf()
    }

    class UserLinkPutResolver: BasePutResolver<UserLink>() {
        override fun mapToContentValues(obj: UserLink): ContentValues {
            val contentValues = ContentValues()

            // This is the same key the update and delete queries match on. Changing a stored
            // link's userUuid or type id therefore makes it address a different row.
            contentValues.put(
                UNIQUE_ID_COL,
                buildUniqueId(obj))
            contentValues.put(ID_COL, obj.id)
            contentValues.put(USER_UUID_COL, obj.userUuid)
            contentValues.put(LINK_URL_COL, obj.linkUrl)

            // Dates are written as toString() text and read back by parseDateTime in the get
            // resolver, so the two must agree on the format.
            putIfNotNull(
                contentValues,
                CREATED_AT_COL,
                obj.createdAt
                    ?.toString())
            putIfNotNull(
                contentValues,
                UPDATED_AT_COL,
                obj.updatedAt
                    ?.toString())

            putIfNotNull(
                contentValues,
                LINK_ID_COL,
                obj.linkType
                    ?.id)
            putIfNotNull(
                contentValues,
                LINK_NAME_COL,
                obj.linkType
                    ?.name)
            putIfNotNull(
                contentValues,
                LINK_DESCRIPTION_COL,
                obj.linkType
                    ?.description)

            return contentValues
        }

        override fun mapToInsertQuery(obj: UserLink): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        override fun mapToUpdateQuery(obj: UserLink): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$UNIQUE_ID_COL = ?")
                .whereArgs(
                    buildUniqueId(obj))
                .build()
        }
    }

    class UserLinkGetResolver : BaseGetResolver<UserLink>() {
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): UserLink {
            // The arguments are positional and must follow UserLink's constructor order. A
            // UserLinkType is always built here, so a link saved without a type is read back with
            // a non-null linkType.
            return UserLink(
                getString(cursor, USER_UUID_COL),
                getString(cursor, ID_COL),
                getString(cursor, LINK_URL_COL),
                parseDateTime(
                    getString(cursor, CREATED_AT_COL)
                ),
                parseDateTime(
                    getString(cursor, UPDATED_AT_COL)
                ),
                UserLinkType(
                    getString(cursor, LINK_ID_COL),
                    getString(cursor, LINK_NAME_COL),
                    getString(cursor, LINK_DESCRIPTION_COL)
                )
            )
        }
    }

    class UserLinkDeleteResolver : BaseDeleteResolver<UserLink>() {
        override fun mapToDeleteQuery(obj: UserLink): DeleteQuery {
            // Matches on the derived key, not ID_COL, so obj needs the same userUuid and link type
            // id it was saved with.
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$UNIQUE_ID_COL = ?")
                .whereArgs(
                    buildUniqueId(obj))
                .build()
        }
    }
}
