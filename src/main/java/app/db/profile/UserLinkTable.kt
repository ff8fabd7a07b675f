/*
 * Stores a user's profile links in the userLinks SQLite table through StorIO, with one row for
 * each pair of user and link type. The table class gives BaseDao the table name, the create
 * statement and an upgrade rule. Its three nested mappers turn a UserLink into ContentValues with
 * insert and update queries, rebuild a UserLink from a cursor row, and build the delete query.
 * Update and delete both find the row by the key from buildUniqueId, the same value the content
 * mapper writes into the primary key column, so all three must keep using that one function.
 */
package app.db.profile

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import com.branera.core.model.profile.UserLink
import com.branera.core.model.profile.UserLinkType
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString

@Deprecated( level = DeprecationLevel.WARNING,
        message = "Replaced with db2 Daos that use SqlCipher")
/**
 * The three mapper instances are created here and handed to BaseDao together with the model class;
 * this class itself adds only the table name and the schema work.
 */
class UserLinkTable(storIO: StorIOSQLite) : BaseDao<UserLink>(storIO,
        UserLink::class.java,
        UserLinkTable.UserLinkContentMapper(),
        UserLinkTable.UserLinkCursorMapper(),
        UserLinkTable.UserLinkDeleteMapper()) {
    override val tableName: String = TABLE_NAME
    override
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A database older than version 32 loses every stored link: the table is dropped and
        // rebuilt empty with the current columns, and no old rows are copied. Upgrades from 32 or
        // later leave the table untouched, so a column added to createTableQuery also needs a
        // raised threshold or its own ALTER step.
        if (oldVersion < 32) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override
    fun createTableQuery(databaseVersion: Int): String {
        // uniqueId is the only primary key and id is a plain text column, so two rows may share an
        // id as long as their user and link type differ.
        return Schema.attemptMigration()
            .tableName(TABLE_NAME)
            .primaryKey(UNIQUE_ID_COL)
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

    companion object {
        const val TABLE_NAME = "userLinks"

        /**
         * Holds the composite key from buildUniqueId. For example, user "u1" with link type "7"
         * gives "u1|7". A null link type or UUID is printed as the text null by the string
         * template, so every link of user "u1" that has no type shares the key "u1|null" and
         * overwrites the same row.
         */
        const val UNIQUE_ID_COL = "uniqueId"
        const val ID_COL = "id"
        const val USER_UUID_COL = "userUUID"
        const val LINK_URL_COL = "linkUrl"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val LINK_ID_COL = "linkId"
        const val LINK_NAME_COL = "linkName"
        const val LINK_DESCRIPTION_COL = "linkDescription"

        // Row key built from the user's UUID and the link type id
        fun buildUniqueId(link: UserLink) = "${link.userUuid}|${link.linkType?.id}"
    }

    @Deprecated( level = DeprecationLevel.WARNING,
        message = "Replaced with db2 Daos that use SqlCipher")
    class UserLinkContentMapper(): ContentValuesPutResolver<UserLink>() {
        override
        fun mapToContentValues(`object`: UserLink): ContentValues {
            val values = ContentValues()
            // Computed by the same function that the update and delete queries use in their where
            // clause; changing its format leaves rows stored under the old key unmatched.
            values.put(UNIQUE_ID_COL, buildUniqueId(`object`))
            values.put(ID_COL, `object`.id)
            values.put(USER_UUID_COL, `object`.userUuid)
            values.put(LINK_URL_COL, `object`.linkUrl)
            // Timestamps are saved as their toString text and read back through parseDateTime, so
            // that parser must accept whatever form toString produces.
            putString(values, CREATED_AT_COL, `object`.createdAt?.toString())
            putString(values, UPDATED_AT_COL, `object`.updatedAt?.toString())
            // The link type is flattened into three columns of this row instead of being stored in
            // a table of its own.
            putString(values, LINK_ID_COL, `object`.linkType?.id)
            putString(values, LINK_NAME_COL, `object`.linkType?.name)
            putString(values, LINK_DESCRIPTION_COL, `object`.linkType?.description)
            return values
        }

        override
        /**
         * The insert query names only the table; the values to insert come from
         * mapToContentValues.
         */
        fun mapToInsertQuery(`object`: UserLink): InsertQuery = InsertQuery.builder()
                .table(TABLE_NAME)
                .build()

        override
        fun mapToUpdateQuery(`object`: UserLink): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$UNIQUE_ID_COL = ?")
                    .whereArgs(buildUniqueId(`object`))
                    .build()
        }
    }

    @Deprecated( level = DeprecationLevel.WARNING,
        message = "Replaced with db2 Daos that use SqlCipher")
    class UserLinkCursorMapper: DateTimeGetResolver<UserLink>() {
        override
        fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): UserLink {
            // A UserLinkType is always built, even for a row that was saved with no link type, so
            // a loaded link never has a null linkType. The uniqueId column is not read back
            // because it can be derived again.
            return UserLink(
                    userUuid = getString(cursor, USER_UUID_COL),
                    id = getString(cursor, ID_COL),
                    linkUrl = getString(cursor, LINK_URL_COL),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    linkType = UserLinkType(
                            id = getString(cursor, LINK_ID_COL),
                            name = getString(cursor, LINK_NAME_COL),
                            description = getString(cursor, LINK_DESCRIPTION_COL)
                    )
            )
        }
    }

    @Deprecated( level = DeprecationLevel.WARNING,
        message = "Replaced with db2 Daos that use SqlCipher")
    class UserLinkDeleteMapper(): LegacyDeleteResolver<UserLink>() {
        override
        /**
         * Deletes by the composite key, so the object only needs the right userUuid and link type
         * id; its own id is not used.
         */
        fun mapToDeleteQuery(`object`: UserLink): DeleteQuery = DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$UNIQUE_ID_COL = ?")
                .whereArgs(buildUniqueId(`object`))
                .build()
    }
}
