/*
 * Stores NoteCard objects in the notecard SQLite table through StorIO, handing a nested put, get
 * and delete resolver to BaseTable. The put resolver flattens a card into ContentValues, and the
 * get resolver rebuilds it from a cursor, both through the shared column constants. The query
 * helpers select cards by deck and keep them in noteCardOrder. updateMasteryByDeck combines a read
 * with one write per card, so findByDeckId and the put resolver must agree on how the mastery
 * column is stored.
 */
package app.data.notecard

import android.content.ContentValues
import app.storage.storio.Schema
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getBoolean
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.NoteCard
import com.branera.branera.model.NoteCardMastery
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class NoteCardTable(storIo: StorIOSQLite) : BaseTable<NoteCard>(
        storIo,
        NoteCard::class.java,
        NoteCardPutResolver(),
        NoteCardGetResolver(),
        NoteCardDeleteResolver()) {

    companion object {
        const val TABLE_NAME = "notecard"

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

        /**
         * onUpgrade runs this for every old version below 55.
         */
        const val UPGRADE_39_TO_40_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
    }

    override val tableName: String = TABLE_NAME

    /**
     * Versions up to 54 drop and recreate the table, losing stored cards, while 55 and later
     * change nothing. A future schema change needs its own branch here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when {
            oldVersion < 55 -> {
                db.execSQL(UPGRADE_39_TO_40_DROP_TABLE)
                db.execSQL(createTableQuery(newVersion))
            }
        }

    }

    /**
     * version is unused, so every version gets this column set. mastery holds the enum's integer
     * value and noteCardOrder holds the card's position.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.tableBuilder()
                .tableName(TABLE_NAME)
                .primaryKey(ID_COL)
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
    }

    /**
     * Counts the cards of one deck at one mastery level. A null deckId returns 0 without running a
     * query. A null mastery becomes -1 in the where clause, so it only matches rows whose mastery
     * column holds -1.
     */
    fun countByDeckAndMastery(deckId: String?, mastery: NoteCardMastery?): Int {
        deckId?.let {
            val masteryValue = mastery?.value ?: -1
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$DECK_ID_COL = ? " +
                            " AND " +
                            " $MASTERY_COL = ?")
                    .whereArgs(deckId, masteryValue)
                    .orderBy("$NOTE_CARD_ORDER_COL ASC ")
                    .build()


            // A null result from getCount is reported as 0.
            return getCount(query) ?: 0
        }
        return 0


    }

    /**
     * Returns the cards of one deck in ascending noteCardOrder, copied into a new ArrayList. A
     * null deckId gives an empty list without running a query.
     */
    fun findByDeckId(deckId: String?): MutableList<NoteCard> {
        return deckId?.let { deckId ->
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$DECK_ID_COL = ?")
                    .whereArgs(deckId)
                    .orderBy("$NOTE_CARD_ORDER_COL ASC ")
                    .build()
            return ArrayList(getList(query))
        } ?: run {
            arrayListOf()
        }
    }

    /**
     * Loads every card of the deck, sets the same mastery on each and writes them one at a time,
     * so a deck of 20 cards means 20 writes. A null deckId or an empty deck writes nothing, and a
     * null mastery is stored as New by the put resolver.
     */
    fun updateMasteryByDeck(deckId: String?, mastery: NoteCardMastery?) {
        val notecards = findByDeckId(deckId)
        notecards.forEach {
            it.mastery = mastery
            insertOrUpdate(it)
        }
    }


    class NoteCardPutResolver : BasePutResolver<NoteCard>() {
        override fun mapToContentValues(`object`: NoteCard): ContentValues {
            val contentValues = ContentValues()
            // id is always put, and the update query matches on it.
            contentValues.put(ID_COL, `object`.id)
            putIfNotNull(contentValues, DECK_ID_COL, `object`.noteCardDeckId)
            putIfNotNull(contentValues, FRONT_COL, `object`.front)
            putIfNotNull(contentValues, BACK_COL, `object`.back)
            putInteger(contentValues, FORKS_COUNT_COL, `object`.forksCount)
            putIfNotNull(contentValues, ASSOCIATED_ID_COL, `object`.associatedId)
            putIfNotNull(contentValues, ASSOCIATED_TYPE_COL, `object`.associatedType)
            putIfNotNull(contentValues, LEGACY_ID_COL, `object`.legacyId)
            putIfNotNull(contentValues, USER_ID_COL, `object`.userId)
            putIfNotNull(contentValues, CREATED_AT_COL, `object`.createdAt?.toString())
            putIfNotNull(contentValues, UPDATED_AT_COL, `object`.updatedAt?.toString())
            // This is put even when null, so a card without deletedAt stores null in that column.
            contentValues.put(DELETED_AT_COL, `object`.deletedAt?.toString())
            contentValues.put(IS_DELETED_COL, (`object`.deleted ?: `object`.deletedAt) != null)
            putBoolean(contentValues, IS_DELETED_COL, `object`.deleted)
            // A null mastery is written as the value of NoteCardMastery.New, so a reloaded card
            // gets whatever getFromValue maps that value to.
            putInteger(contentValues, MASTERY_COL, (`object`.mastery ?: NoteCardMastery.New).value)
            // This is the ordering key used by the findByDeckId and countByDeckAndMastery queries.
            putInteger(contentValues, NOTE_CARD_ORDER_COL, `object`.notecardOrder)

            return contentValues
        }

        override fun mapToInsertQuery(`object`: NoteCard): InsertQuery = InsertQuery.builder()
                .table(TABLE_NAME)
                .build()

        /**
         * The update touches only the row whose id equals the card's id.
         */
        override fun mapToUpdateQuery(`object`: NoteCard): UpdateQuery = UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(`object`.id)
                .build()


    }

    /**
     * Rebuilds a card from the current cursor row using the same column constants the put resolver
     * writes. Mastery is turned back into an enum through getFromValue.
     */
    class NoteCardGetResolver : BaseGetResolver<NoteCard>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): NoteCard {
            return NoteCard(
                    id = getString(cursor, ID_COL),
                    noteCardDeckId = getString(cursor, DECK_ID_COL),
                    front = getString(cursor, FRONT_COL),
                    back = getString(cursor, BACK_COL),
                    forksCount = getInt(cursor, FORKS_COUNT_COL),
                    associatedId = getString(cursor, ASSOCIATED_ID_COL),
                    associatedType = getString(cursor, ASSOCIATED_TYPE_COL),
                    legacyId = getString(cursor, LEGACY_ID_COL),
                    userId = getString(cursor, USER_ID_COL),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                    deleted = getBoolean(cursor, IS_DELETED_COL),
                    mastery = NoteCardMastery.getFromValue(getInt(cursor, MASTERY_COL)),
                    notecardOrder = getInt(cursor, NOTE_CARD_ORDER_COL))
        }
    }

    /**
     * Deletes the single row whose id equals the card's id. The card's other fields are ignored.
     */
    class NoteCardDeleteResolver : DefaultDeleteResolver<NoteCard>() {
        override fun mapToDeleteQuery(`object`: NoteCard): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(`object`.id)
                    .build()
        }

    }

}
