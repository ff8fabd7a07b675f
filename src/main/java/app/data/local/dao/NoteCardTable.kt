/*
 * Stores NoteCard objects in the notecard SQLite table through StorIO, passing a put, a get and a
 * delete resolver to BaseDao. When a card is written, its dates become text via toString, its
 * mastery becomes an integer value with New as the default, and the deleted flag is derived from
 * both the flag and the deletion date. When a card is read, the text dates go back through
 * parseDateTime and the integer goes back through NoteCardMastery.getFromValue. The column
 * constants are shared by the schema, both mappers and the id lookups, so the get resolver must
 * read them in the NoteCard constructor's parameter order.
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
import com.branera.branera.model.NoteCard
import com.branera.branera.model.NoteCardMastery
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
class NoteCardTable(storIo: StorIOSQLite) :
    BaseDao<NoteCard>(
        storIo,
        NoteCard::class.java,
        NoteCardTable.NoteCardPutResolver(),
        NoteCardTable.NoteCardGetResolver(),
        NoteCardTable.NoteCardDeleteResolver()
    ) {

    companion object {
        const val TABLE_NAME = "notecard"

        /**
         * onUpgrade runs this before recreating the table.
         */
        const val UPGRADE_39_TO_40_DROP_TABLE = "DROP TABLE IF EXISTS notecard"

        /**
         * These string values are the column names in existing databases; changing a value changes
         * which column the code reads and writes, not the stored name.
         */
        const val ID_COL = "id"
        const val DECK_ID_COL = "deckId"
        const val FRONT_COL = "front"
        const val BACK_COL = "back"
        const val FORKS_COUNT_COL = "forksCount"
        const val ASSOCIATED_ID_COL = "assoicatedId"
        const val ASSOCIATED_TYPE_COL = "assoicatedType"
        const val LEGACY_ID_COL = "legacyId"
        const val USER_ID_COL = "userId"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val IS_DELETED_COL = "isDeleted"
        const val MASTERY_COL = "mastery"
        const val NOTE_CARD_ORDER_COL = "noteCardOrder"
    }

    override val tableName = TABLE_NAME

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any upgrade from a version below 55 drops the table and recreates it empty, which
        // discards stored cards. For example, 40 to 56 rebuilds the table, while 55 to 56 does
        // nothing.
        if (oldVersion < 55) {
            // The drop runs before the create so the new schema replaces any older table of the
            // same name.
            db.execSQL(UPGRADE_39_TO_40_DROP_TABLE)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version is not used; dates are kept as text columns and mastery as an int column.
     */
    override fun createTableQuery(version: Int) = Schema.builder()
        .tableName(TABLE_NAME)
        .idColumn(ID_COL)
        .textColumn(DECK_ID_COL)
        .textColumn(FRONT_COL)
        .textColumn(BACK_COL)
        .intColumn(FORKS_COUNT_COL)
        .textColumn(ASSOCIATED_ID_COL)
        .textColumn(ASSOCIATED_TYPE_COL)
        .textColumn(LEGACY_ID_COL)
        .textColumn(USER_ID_COL)
        .textColumn(CREATED_AT_COL)
        .textColumn(UPDATED_AT_COL)
        .textColumn(DELETED_AT_COL)
        .booleanColumn(IS_DELETED_COL)
        .intColumn(MASTERY_COL)
        .intColumn(NOTE_CARD_ORDER_COL)
        .build()

    @Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
    class NoteCardPutResolver : ContentValuesPutResolver<NoteCard>() {

        override fun mapToInsertQuery(obj: NoteCard) = InsertQuery.builder()
            .table(TABLE_NAME)
            .build()

        // Updates the row whose id matches the card's id, the same value written to the id column
        // below.
        override fun mapToUpdateQuery(obj: NoteCard) = UpdateQuery.builder()
            .table(TABLE_NAME)
            .where("$ID_COL = ?")
            .whereArgs(*arrayOf(obj.id))
            .build()

        override fun mapToContentValues(obj: NoteCard): ContentValues {
            return ContentValues().apply {

                put(ID_COL, obj.id)
                putString(this, DECK_ID_COL, obj.noteCardDeckId)
                putString(this, FRONT_COL, obj.front)
                putString(this, BACK_COL, obj.back)
                putInteger(this, FORKS_COUNT_COL, obj.forksCount)
                putString(this, ASSOCIATED_ID_COL, obj.associatedId)
                putString(this, ASSOCIATED_TYPE_COL, obj.associatedType)
                putString(this, LEGACY_ID_COL, obj.legacyId)
                putString(this, USER_ID_COL, obj.userId)
                // Dates are stored as their toString text, so reading them back depends on
                // parseDateTime accepting that format.
                putString(this, CREATED_AT_COL, obj.createdAt?.toString())
                putString(this, UPDATED_AT_COL, obj.updatedAt?.toString())

                // A null deletedAt is written as SQL NULL. For the flag, deleted=false with a date
                // stays false, deleted=null with a date gives true, and both null gives false.
                put(DELETED_AT_COL, obj.deletedAt?.toString())
                // Deleted when the flag is set, or when no flag exists but a deletion date does
                put(IS_DELETED_COL, obj.run { deleted ?: (deletedAt != null) })

                // A null mastery is stored as NoteCardMastery.New's value, so a card saved without
                // mastery reads back with whatever getFromValue returns for New's value.
                putInteger(this, MASTERY_COL, (obj.mastery ?: NoteCardMastery.New).value)
                putInteger(this, NOTE_CARD_ORDER_COL, obj.notecardOrder)
            }
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
    class NoteCardGetResolver : DateTimeGetResolver<NoteCard>() {

        /**
         * Each column is read by name, and the arguments must stay in NoteCard's constructor
         * order; a swapped pair of same-typed columns, such as front and back, would still
         * compile.
         */
        override fun mapFromCursor(storIO: StorIOSQLite, cursor: Cursor): NoteCard {
            return NoteCard(
                getString(cursor, ID_COL),
                getString(cursor, DECK_ID_COL),
                getString(cursor, FRONT_COL),
                getString(cursor, BACK_COL),
                getInt(cursor, FORKS_COUNT_COL),
                getString(cursor, ASSOCIATED_ID_COL),
                getString(cursor, ASSOCIATED_TYPE_COL),
                getString(cursor, LEGACY_ID_COL),
                getString(cursor, USER_ID_COL),
                parseDateTime(getString(cursor, CREATED_AT_COL)),
                parseDateTime(getString(cursor, UPDATED_AT_COL)),
                parseDateTime(getString(cursor, DELETED_AT_COL)),
                getBoolean(cursor, IS_DELETED_COL),
                NoteCardMastery.getFromValue(getInt(cursor, MASTERY_COL)),
                getInt(cursor, NOTE_CARD_ORDER_COL)
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
    class NoteCardDeleteResolver : DefaultDeleteResolver<NoteCard>() {

        /**
         * Deletes by card id, the same key the update query uses.
         */
        override fun mapToDeleteQuery(obj: NoteCard) = DeleteQuery.builder()
            .table(TABLE_NAME)
            .where("$ID_COL = ?")
            .whereArgs(*arrayOf(obj.id))
            .build()
    }
}
