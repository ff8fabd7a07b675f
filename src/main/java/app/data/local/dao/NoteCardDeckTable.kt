/*
 * Maps NoteCardDeck objects to and from rows of the notecarddeck table through StorIO put, get and
 * delete resolvers passed to BaseDao. On an upgrade from any version below 55, the table is
 * dropped and rebuilt. On write, mapToContentValues stores the dates as strings, promo, public and
 * isDeleted as booleans, and access as its numeric id. On read, each step is reversed: the date
 * strings go through parseDateTime and the access id goes through NoteCardDeckAccess.getFromId.
 * Insert, update and delete all key on the text id column.
 */
package app.data.local.dao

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
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.NoteCardDeckAccess
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Suppress("ClassName", "CanBeVal")
@Deprecated("Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
class NoteCardDeckTable (storIo: StorIOSQLite) : BaseDao<NoteCardDeck>(storIo, NoteCardDeck::class.java, NoteCardDeckPutResolver(), NoteCardDeckGetResolver(), NoteCardDeckDeleteResolver()){

    companion object {
        public const val TABLE_NAME = "notecarddeck"
        public const val ID_COL = "id"
        public const val MEMBER_ID_COL = "memberId"
        public const val NAME_COL = "name"
        /**
         * The string values of these constants are the column names in existing databases, so
         * changing one stops rows stored under the old name from being read or written.
         */
        public const val ASSOCIATED_ID_COL = "assoicatedId"
        public const val ASSOCIATED_TYPE_COL = "assoicatedType"
        public const val ORG_COL = "org"
        public const val PROMO_COL = "promo"
        public const val PUBLIC_COL = "public"
        public const val USER_ID_COL = "userId"
        public const val CREATED_AT_COL = "createdAt"
        public const val UPDATED_AT_COL = "updatedAt"
        public const val DELETED_AT_COL = "deletedAt"
        public const val IS_DELETED_COL = "isDeleted"
        public const val DISPLAY_NAME_COL = "displayName"
        public const val TOTAL_FORKS_COL = "totalForks"
        public const val LENGTH_COL = "length"
        public const val ACCESS_COL = "access"
        /**
         * Used for every upgrade from below 55, not only 39 to 40. IF EXISTS keeps it from failing
         * when the table is absent.
         */
        public const val UPGRADE_39_TO_40_DROP_TABLE = "DROP TABLE IF EXISTS notecarddeck"

    }
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Older schemas are dropped and recreated rather than migrated
        if (oldVersion < 55) {
            db.execSQL(UPGRADE_39_TO_40_DROP_TABLE)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not read, so every version gets this same layout, with a text
     * primary key on id.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .textPrimaryKey(ID_COL)
                .textColumn(MEMBER_ID_COL)
                .textColumn(NAME_COL)
                .textColumn(ASSOCIATED_ID_COL)
                .textColumn(ASSOCIATED_TYPE_COL)
                .textColumn(ORG_COL)
                .booleanColumn(PROMO_COL, true)
                .booleanColumn(PUBLIC_COL, true)
                .textColumn(USER_ID_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .booleanColumn(IS_DELETED_COL, true)
                .textColumn(DISPLAY_NAME_COL)
                .intColumn(TOTAL_FORKS_COL)
                .intColumn(LENGTH_COL)
                .intColumn(ACCESS_COL)
                .build()
    }

    /**
     * Stored once at construction as a property value, rather than computed by a getter as in
     * LannoZaTable.
     */
    override val tableName = TABLE_NAME

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class NoteCardDeckPutResolver : ContentValuesPutResolver<NoteCardDeck>() {
        /**
         * The insert names only the table; its columns come from mapToContentValues.
         */
        override fun mapToInsertQuery(`object`: NoteCardDeck): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * The where clause binds the deck's text id, so an update changes only that deck's row.
         */
        override fun mapToUpdateQuery(`object`: NoteCardDeck): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(`object`.id)
                    .build()
        }

        override fun mapToContentValues(`object`: NoteCardDeck): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ID_COL , `object`.id)
            putString(contentValues, MEMBER_ID_COL, `object`.memberId)
            putString(contentValues, NAME_COL, `object`.name)
            putString(contentValues, ASSOCIATED_ID_COL, `object`.associatedId)
            putString(contentValues, ASSOCIATED_TYPE_COL, `object`.associatedType)
            putString(contentValues, ORG_COL, `object`.org)
            putBoolean(contentValues, PROMO_COL, `object`.promo)
            putBoolean(contentValues, PUBLIC_COL, `object`.`public`)
            putString(contentValues, USER_ID_COL, `object`.userId)
            // The safe call keeps a missing date as null instead of the string "null"; the get
            // resolver turns the stored string back with parseDateTime.
            putString(contentValues, CREATED_AT_COL, `object`.createdAt?.toString())
            putString(contentValues, UPDATED_AT_COL, `object`.updatedAt?.toString())
            // ContentValues.put is used directly, so a null deletedAt is written as SQL NULL, and
            // on update it clears any earlier deletion date.
            contentValues.put(DELETED_AT_COL, `object`.deletedAt?.toString())
            // Falls back to the deletion date when no deleted value is present
            contentValues.put(IS_DELETED_COL, `object`.deleted ?: (`object`.deletedAt != null))
            putString(contentValues, DISPLAY_NAME_COL, `object`.displayName)
            putInteger(contentValues, TOTAL_FORKS_COL, `object`.totalForks)
            putInteger(contentValues, LENGTH_COL, `object`.length)
            // Access is stored as its id through the safe call, so a null access passes null; the
            // get resolver maps the id back with NoteCardDeckAccess.getFromId.
            putInteger(contentValues, ACCESS_COL, `object`.access?.id)
            return contentValues
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class NoteCardDeckGetResolver : DateTimeGetResolver<NoteCardDeck>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): NoteCardDeck {
            // Every column is read into a local first, and then all of them go to the constructor
            // in one call.
            val id = getString(cursor, ID_COL)
            val memberId = getString(cursor, MEMBER_ID_COL)
            val name = getString(cursor, NAME_COL)
            val associatedId = getString(cursor, ASSOCIATED_ID_COL)
            val associatedType = getString(cursor, ASSOCIATED_TYPE_COL)
            val org = getString(cursor, ORG_COL)
            val promo = getBoolean(cursor, PROMO_COL)
            val public = getBoolean(cursor, PUBLIC_COL)
            val userId = getString(cursor, USER_ID_COL)
            val createdAt = parseDateTime(getString(cursor, CREATED_AT_COL))
            val updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL))
            val deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL))
            val isDeleted = getBoolean(cursor, IS_DELETED_COL)
            val displayName = getString(cursor, DISPLAY_NAME_COL)
            val totalForks = getInt(cursor, TOTAL_FORKS_COL)
            val length = getInt(cursor, LENGTH_COL)
            // Turns the int written from access?.id back into a NoteCardDeckAccess.
            val access = NoteCardDeckAccess.getFromId(getInt(cursor, ACCESS_COL))

            // Arguments are positional and updatedAt comes before createdAt here, so any
            // reordering must follow NoteCardDeck's constructor parameters exactly.
            return NoteCardDeck(id, memberId, name, associatedId, associatedType, org, promo, public, userId, updatedAt, createdAt, deletedAt, isDeleted, displayName, totalForks, length, access)
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class NoteCardDeckDeleteResolver : DefaultDeleteResolver<NoteCardDeck>() {
        /**
         * Deletes only the row whose text id equals the deck's id; a deck with no stored row
         * deletes nothing.
         */
        override fun mapToDeleteQuery(`object`: NoteCardDeck): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(`object`.id)
                    .build()
        }
    }
}
