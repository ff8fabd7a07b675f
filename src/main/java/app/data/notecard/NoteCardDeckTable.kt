/*
 * Stores NoteCardDeck objects in the notecarddeck SQLite table through StorIO, handing a nested
 * put, get and delete resolver to BaseTable at construction. On a write, the put resolver flattens
 * a deck into ContentValues keyed by the column constants. On a read, the query helpers here
 * select rows, and the get resolver turns each cursor row back into a deck, column by column. The
 * schema, resolvers and queries all use the same constants, so changing one changes the stored
 * column name for all of them. Deletes match on the id column alone.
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
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.NoteCardDeckAccess
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class NoteCardDeckTable(storIo: StorIOSQLite) : BaseTable<NoteCardDeck>(
        storIo,
        NoteCardDeck::class.java,
        NoteCardDeckPutResolver(),
        NoteCardDeckGetResolver(),
        NoteCardDeckDeleteResolver()
) {

    companion object {
        const val TABLE_NAME = "notecarddeck"

        const val ID_COL = "id"
        const val MEMBER_ID_COL = "memberId"
        const val NAME_COL = "name"
        /**
         * The column text must stay exactly as written: the schema and every query read these
         * constants, and existing tables were created with them.
         */
        const val ASSOCIATED_ID_COL = "assoicatedId"
        const val ASSOCIATED_TYPE_COL = "assoicatedType"
        const val ORG_COL = "org"
        const val PROMO_COL = "promo"
        const val PUBLIC_COL = "public"
        const val USER_ID_COL = "userId"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val IS_DELETED_COL = "isDeleted"
        const val DISPLAY_NAME_COL = "displayName"
        const val TOTAL_FORKS_COL = "totalForks"
        const val LENGTH_COL = "length"
        const val ACCESS_COL = "access"

        /**
         * onUpgrade runs this for every old version below 55, not only 39.
         */
        const val UPGRADE_39_TO_40_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
    }

    override val tableName: String
        get() = TABLE_NAME

    /**
     * An old version of 54 or less drops the table and recreates it with the current schema,
     * discarding stored decks. At 55 or later nothing runs, so a later column change needs its own
     * branch here.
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
     * version is not read, so every version gets this same schema. promo, public and isDeleted are
     * built as nullable boolean columns.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.tableBuilder()
                .tableName(TABLE_NAME)
                .primaryKey(ID_COL)
                .textColumn(MEMBER_ID_COL)
                .textColumn(NAME_COL)
                .textColumn(ASSOCIATED_ID_COL)
                .textColumn(ASSOCIATED_TYPE_COL)
                .textColumn(ORG_COL)
                .addBooleanColumn(PROMO_COL, allowNull = true)
                .addBooleanColumn(PUBLIC_COL, allowNull = true)
                .textColumn(USER_ID_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .addBooleanColumn(IS_DELETED_COL, allowNull = true)
                .textColumn(DISPLAY_NAME_COL)
                .intColumn(TOTAL_FORKS_COL)
                .intColumn(LENGTH_COL)
                .intColumn(ACCESS_COL)
                .build()
    }

    /**
     * A null id returns null without running a query. Otherwise it returns the first row whose id
     * matches, or null if none does. The return inside let exits findById directly.
     */
    fun findById(id: String?): NoteCardDeck? {
        return id?.let {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("${NoteCardDeckTable.ID_COL} = ?")
                    .whereArgs(id)
                    .limit(1)
                    .build()
            return getList(query).firstOrNull()
        }
    }

    /**
     * Returns the decks linked to the given associated id, most forked first, and longest first
     * among equal fork counts. For example, (forks 3, length 10), (3, 20) and (5, 1) come back as
     * (5, 1), (3, 20), (3, 10). The list is copied into a new ArrayList so the caller may change
     * it.
     */
    fun findByAssociatedId(assoicatedId: String?): MutableList<NoteCardDeck> {
        val query = Query.builder()
                .table(TABLE_NAME)
                .where("$ASSOCIATED_ID_COL = ?")
                .whereArgs(assoicatedId)
                .orderBy("$TOTAL_FORKS_COL DESC, $LENGTH_COL DESC")
                .build()
        return ArrayList(getList(query))
    }

    /**
     * Uses the same filter but orders by the stored access id ascending, then by length
     * descending. The order of access levels therefore follows the ids that NoteCardDeckAccess
     * assigns.
     */
    fun findByAssociatedIdOrderedByAccess(assoicatedId: String?): MutableList<NoteCardDeck> {
        val query = Query.builder()
                .table(TABLE_NAME)
                .where("$ASSOCIATED_ID_COL = ?")
                .whereArgs(assoicatedId)
                .orderBy("$ACCESS_COL ASC, $LENGTH_COL DESC")
                .build()
        return ArrayList(getList(query))
    }


    /**
     * Turns a deck into the row values used by both insert and update. An update is limited to the
     * row with the same id.
     */
    class NoteCardDeckPutResolver : BasePutResolver<NoteCardDeck>() {
        override fun mapToContentValues(`object`: NoteCardDeck): ContentValues {
            val contentValues = ContentValues()
            // id is always put, so it is there as the primary key on insert and matches the key
            // used by the update query.
            contentValues.put(ID_COL, `object`.id)
            putIfNotNull(contentValues, MEMBER_ID_COL, `object`.memberId)
            putIfNotNull(contentValues, NAME_COL, `object`.name)
            putIfNotNull(contentValues, ASSOCIATED_ID_COL, `object`.associatedId)
            putIfNotNull(contentValues, ASSOCIATED_TYPE_COL, `object`.associatedType)
            putIfNotNull(contentValues, ORG_COL, `object`.org)
            putBoolean(contentValues, PROMO_COL, `object`.promo)
            putBoolean(contentValues, PUBLIC_COL, `object`.public)
            putIfNotNull(contentValues, USER_ID_COL, `object`.userId)
            // Timestamps are kept as their toString text and read back through parseDateTime, so
            // that parser must accept this form.
            putIfNotNull(contentValues, CREATED_AT_COL, `object`.createdAt?.toString())
            putIfNotNull(contentValues, UPDATED_AT_COL, `object`.updatedAt?.toString())
            // This is put even when null, so writing a deck with no deletedAt stores null in that
            // column.
            contentValues.put(DELETED_AT_COL, `object`.deletedAt?.toString())
            // When deleted is null, the flag is derived from deletedAt: with a deletedAt it
            // becomes true, and without one it becomes false. An explicit deleted value is stored
            // as given.
            contentValues.put(IS_DELETED_COL, `object`.deleted ?: (`object`.deletedAt != null))
            putIfNotNull(contentValues, DISPLAY_NAME_COL, `object`.displayName)
            putInteger(contentValues, TOTAL_FORKS_COL, `object`.totalForks)
            putInteger(contentValues, LENGTH_COL, `object`.length)
            // Access is stored by its id and restored with NoteCardDeckAccess.getFromId.
            putInteger(contentValues, ACCESS_COL, `object`.access?.id)

            return contentValues
        }

        /**
         * The insert query names only the table, and the row values come from mapToContentValues.
         */
        override fun mapToInsertQuery(`object`: NoteCardDeck): InsertQuery = InsertQuery.builder()
                .table(TABLE_NAME)
                .build()

        override fun mapToUpdateQuery(`object`: NoteCardDeck): UpdateQuery = UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(`object`.id)
                .build()


    }

    /**
     * Builds a deck from the current cursor row. Each field reads a column the put resolver
     * writes, so a new column must be added here, in mapToContentValues and in createTableQuery.
     */
    class NoteCardDeckGetResolver : BaseGetResolver<NoteCardDeck>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): NoteCardDeck {
            return NoteCardDeck(
                    id = getString(cursor, ID_COL),
                    memberId = getString(cursor, MEMBER_ID_COL),
                    name = getString(cursor, NAME_COL),
                    associatedId = getString(cursor, ASSOCIATED_ID_COL),
                    associatedType = getString(cursor, ASSOCIATED_TYPE_COL),
                    org = getString(cursor, ORG_COL),
                    promo = getBoolean(cursor, PROMO_COL),
                    public = getBoolean(cursor, PUBLIC_COL),
                    userId = getString(cursor, USER_ID_COL),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                    deleted = getBoolean(cursor, IS_DELETED_COL),
                    displayName = getString(cursor, DISPLAY_NAME_COL),
                    totalForks = getInt(cursor, TOTAL_FORKS_COL),
                    length = getInt(cursor, LENGTH_COL),
                    access = NoteCardDeckAccess.getFromId(getInt(cursor, ACCESS_COL))
            )
        }
    }

    /**
     * Deletes the single row whose id equals the deck's id. The deck's other fields are ignored.
     */
    class NoteCardDeckDeleteResolver : DefaultDeleteResolver<NoteCardDeck>() {
        override fun mapToDeleteQuery(`object`: NoteCardDeck): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(`object`.id)
                    .build()
        }

    }

}
