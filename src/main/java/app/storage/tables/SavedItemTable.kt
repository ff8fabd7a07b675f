/*
 * Stores saved items in the encrypted SQLite table saveditem through StorIO, keyed by a composite
 * id made of the item type value, a colon and the item id. The three nested resolvers turn
 * SavedItem objects into rows, inserts, updates and deletes, and the table's own methods build
 * queries that the inherited getItems and delete run. The companion object holds the column names
 * and the migration SQL that onUpgrade applies, each step gated by the old schema version, while
 * createTableQuery gives the current layout for fresh or rebuilt tables.
 */
package app.storage.tables

import android.content.ContentValues
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.util.ErrorReporter
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

/**
 * DB CRUD
 */
class SavedItemTable(storIo: StorIOSQLite) : BaseTable<SavedItem>(storIo, SavedItem::class.java, SavedItemTable.SavedItemPutResolver(), SavedItemTable.SavedItemGetResolver(), SavedItemTable.SavedItemDeleteResolver()) {

    /**
     * Same value as TABLE_NAME; the queries below use the constant, so the two must change
     * together.
     */
    override val tableName: String = "saveditem"

    /**
     * Removes video rows still flagged as downloading whose path is the empty string. A NULL path
     * does not satisfy = '' in SQL, so such rows are kept.
     */
    fun deleteIncompleteVideos() {
        val query = DeleteQuery.builder()
                .table(TABLE_NAME)
                .where(IS_DOWNLOADING_COL + "  = ? " + " AND " + "  (" + ITEM_TYPE_COL + "  = ?)" + " AND " + ITEM_PATH_COL + " = ''")
                .whereArgs(*arrayOf(1, SavedItemType.VIDEO.value))
                .build()
        delete(query)
    }

    /**
     * @param type the type of Saved Item to query for.
     * @return list of SavedItems of passed in type
     */
    fun getItemsByType(type: SavedItemType?): List<SavedItem> {
        // A null type binds the empty string, so only rows whose itemType is empty match; it does
        // not return items of every type.
        val query = Query.builder()
                .table(TABLE_NAME)
                .where(ITEM_TYPE_COL + " = ?")
                .whereArgs(*arrayOf(type?.value ?: ""))
                .build()
        return getItems(query)
    }

    fun countItemsByType(type: SavedItemType?): Int {
        // Loads the matching rows and returns the list size, so the count covers only rows that
        // are neither downloading nor downloaded, not every row of the type.
        return getNotDownloadedItems(type).size
    }

    fun getNotDownloadedItems(type: SavedItemType?): List<SavedItem> {
        // The where clause is built in pieces. With a type it becomes isDownloading = ? AND
        // isDownloaded = ? AND itemType = ?, bound to 0, 0 and the type value. With a null type it
        // ends after isDownloaded = ?, is bound to 0, 0, and returns rows of any type. The number
        // of arguments must match the placeholders, which is why the two branches build separate
        // queries.
        var selection = IS_DOWNLOADING_COL + " = ? " + " AND  " + IS_DOWNLOADED_COL
        var query: Query
        if (type != null) {
            // The trailing = ? appended below completes itemType here, or isDownloaded when no
            // type is given.
            selection += " = ? " + " AND  " + ITEM_TYPE_COL
        }
        selection += " = ?"

        if (type != null) {
            query = Query.builder().table(TABLE_NAME).where(selection).whereArgs(*arrayOf(0, 0, type.value)).build()
        } else {
            query = Query.builder().table(TABLE_NAME).where(selection).whereArgs(*arrayOf(0, 0)).build()
        }
        return getItems(query)
    }

    fun getItemById(id: String?, type: SavedItemType?): SavedItem? {
        // Looks up by the composite primary key, e.g. item id 42 with type value T gives T:42.
        // limit 1 plus firstOrNull returns null when no row exists.
        val query = Query.builder()
                .table(TABLE_NAME)
                .where(ID_COL + " = ?")
                .whereArgs(*arrayOf<Any>(SavedItemTable.Companion.buildCombinationId(id, type)))
                .limit(1)
                .build()
        val existingList = getItems(query)
        return existingList.firstOrNull()
    }

    /**
     * Each block runs when oldVersion is below its threshold, so an upgrade from 10 runs every
     * block in order. The order matters because the version 11 rebuild creates a table without
     * extras, and the version 58 block then adds that column.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Builds saveditem2 with id as the primary key, copies the rows over with id =
        // itemType:itemId, drops the old table and renames the copy. The copy must run before the
        // drop, or the rows are lost.
        if (oldVersion < 11) {
            // migrate to saveditem table to use composite key
            db.execSQL(Schema.builder().tableName(TABLE_NAME2)
                    .primaryKey(ID_COL)
                    .textColumn(ITEM_TYPE_COL)
                    .textColumn(ITEM_ID_COL)
                    .textColumn(ITEM_PATH_COL)
                    .textColumn(ITEM_CATEGORY_COL)
                    .booleanColumn(IS_DOWNLOADING_COL)
                    .booleanColumn(IS_DOWNLOADED_COL)
                    .build())
            db.execSQL(SavedItemTable.Companion.SQL_UPGRADE_MOVE_10_TO_11_TABLE)
            db.execSQL(SavedItemTable.Companion.SQL_UPGRADE_DROP_TABLE_10)
            db.execSQL(SavedItemTable.Companion.SQL_UPGRADE_RENAME_11)
        }
        // Not wrapped in try, so a failure here aborts the upgrade instead of rebuilding the
        // table.
        if (oldVersion < 16) {
            // Remove all old Quizzes from being saved
            db.execSQL(" DELETE FROM " + SavedItemTable.Companion.TABLE_NAME + " WHERE " + SavedItemTable.Companion.ITEM_TYPE_COL + " = '" + SavedItemType.QUIZ.value + "'")
        }

        if (oldVersion < 54) {
            // If the delete fails, the exception is logged and the table is dropped and recreated
            // with the current schema, losing all saved items. The later blocks then run against
            // that new, empty table.
            try {
                // Remove all old Quizzes from being saved again
                db.execSQL(" DELETE FROM " + SavedItemTable.Companion.TABLE_NAME + " WHERE " + SavedItemTable.Companion.ITEM_TYPE_COL + " = '" + SavedItemType.QUIZ.value + "'")
            } catch (e: Exception) {
                ErrorReporter.getInstance().logException(e)
                db.execSQL("DROP TABLE IF EXISTS " + SavedItemTable.Companion.TABLE_NAME)
                db.execSQL(createTableQuery(newVersion))
            }

        }

        if (oldVersion < 55) {
            // Same recovery as the block above: any failure logs the exception and replaces the
            // table with an empty one in the current layout.
            try {
                // Remove all old NoteCards from being saved again
                db.execSQL(" DELETE FROM " + SavedItemTable.Companion.TABLE_NAME + " WHERE " + SavedItemTable.Companion.ITEM_TYPE_COL + " = '" + SavedItemType.NOTECARD.value + "'")
            } catch (e: Exception) {
                ErrorReporter.getInstance().logException(e)
                db.execSQL("DROP TABLE IF EXISTS " + SavedItemTable.Companion.TABLE_NAME)
                db.execSQL(createTableQuery(newVersion))
            }

        }
        if (oldVersion < 58) {
            try {
                // On a table already recreated by an earlier catch, extras exists, so this ALTER
                // fails and the catch rebuilds the empty table once more.
                db.execSQL(SavedItemTable.Companion.UPGRADE_TABLE_ADD_EXTRAS_COLUMN)
            } catch (e: Exception) {
                ErrorReporter.getInstance().logException(e)
                db.execSQL("DROP TABLE IF EXISTS " + SavedItemTable.Companion.TABLE_NAME)
                db.execSQL(createTableQuery(newVersion))
            }

        }
    }

    /**
     * Ignores version and always returns the newest layout, including extras, so a table created
     * here needs none of the onUpgrade steps.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.builder().tableName(TABLE_NAME)
                .primaryKey(ID_COL)
                .textColumn(ITEM_TYPE_COL)
                .textColumn(ITEM_ID_COL)
                .textColumn(ITEM_PATH_COL)
                .textColumn(ITEM_CATEGORY_COL)
                .textColumn(EXTRAS_COL)
                .booleanColumn(IS_DOWNLOADING_COL)
                .booleanColumn(IS_DOWNLOADED_COL)
                .build()
    }

    class SavedItemDeleteResolver : DefaultDeleteResolver<SavedItem>() {
        override fun mapToDeleteQuery(obj: SavedItem): DeleteQuery {
            // Deletes by combinationId, so the object's value must equal the id stored in the row.
            return DeleteQuery.builder()
                    .table(SavedItemTable.Companion.TABLE_NAME)
                    .where(SavedItemTable.Companion.ID_COL + " = ?")
                    .whereArgs(*arrayOf<Any>(obj.combinationId))
                    .build()
        }
    }

    class SavedItemPutResolver : DefaultPutResolver<SavedItem>() {
        override fun mapToInsertQuery(obj: SavedItem): InsertQuery {
            // Only the table name is needed; the column values come from mapToContentValues.
            return InsertQuery.builder()
                    .table(SavedItemTable.Companion.TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(obj: SavedItem): UpdateQuery {
            // StorIO uses this where clause to decide whether a row with the same id exists and
            // should be updated rather than inserted.
            return UpdateQuery.builder()
                    .table(SavedItemTable.Companion.TABLE_NAME)
                    .where(SavedItemTable.Companion.ID_COL + " = ?")
                    .whereArgs(*arrayOf<Any>(obj.combinationId))
                    .build()
        }

        override fun mapToContentValues(obj: SavedItem): ContentValues {
            // Writes the composite id alongside its separate parts; itemCategory is never written.
            val values = ContentValues()
            values.put(SavedItemTable.Companion.ID_COL, obj.combinationId)
            values.put(SavedItemTable.Companion.ITEM_ID_COL, obj.savedItemId)
            // Throws NullPointerException when savedItemType is null, before the values are
            // returned.
            values.put(SavedItemTable.Companion.ITEM_TYPE_COL, obj.savedItemType!!.value)
            values.put(SavedItemTable.Companion.ITEM_PATH_COL, obj.savedItemPath)
            values.put(SavedItemTable.Companion.IS_DOWNLOADING_COL, obj.isDownloading)
            values.put(SavedItemTable.Companion.IS_DOWNLOADED_COL, obj.isDownloaded)
            values.put(SavedItemTable.Companion.EXTRAS_COL, obj.extras)
            return values
        }
    }

    class SavedItemGetResolver : DefaultGetResolver<SavedItem>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): SavedItem {
            // Rebuilds the object from its separate columns. The id column is not read, and the
            // stored type string is mapped back through SavedItemType.getFromValue.
            val savedItem = SavedItem()
            savedItem.savedItemId = getString(cursor, SavedItemTable.Companion.ITEM_ID_COL)
            savedItem.savedItemType = SavedItemType.getFromValue(getString(cursor, SavedItemTable.Companion.ITEM_TYPE_COL))
            savedItem.savedItemPath = getString(cursor, SavedItemTable.Companion.ITEM_PATH_COL)
            savedItem.isDownloading = getBoolean(cursor, SavedItemTable.Companion.IS_DOWNLOADING_COL)
            savedItem.isDownloaded = getBoolean(cursor, SavedItemTable.Companion.IS_DOWNLOADED_COL)
            savedItem.extras = getString(cursor, SavedItemTable.Companion.EXTRAS_COL)
            return savedItem
        }
    }

    companion object {

        /*
    DB Table & Columns
     */
        const val TABLE_NAME = "saveditem"
        /**
         * Primary key; the version 11 migration fills it with itemType:itemId.
         */
        const val ID_COL = "id"
        const val ITEM_ID_COL = "itemId"
        const val ITEM_TYPE_COL = "itemType"
        const val ITEM_PATH_COL = "itemPath"
        /**
         * Created by both schemas and copied by the version 11 migration, but the resolvers never
         * read or write it.
         */
        const val ITEM_CATEGORY_COL = "itemCategory"
        const val EXTRAS_COL = "extras"
        const val IS_DOWNLOADING_COL = "isDownloading"
        const val IS_DOWNLOADED_COL = "isDownloaded"
        /**
         * Runs after the copy into saveditem2 and before the rename.
         */
        const val SQL_UPGRADE_DROP_TABLE_10 = "DROP TABLE " + TABLE_NAME
        const val TABLE_NAME2 = "saveditem2"
        /**
         * Copies every row into saveditem2, computing id with SQL concatenation, e.g. itemType T
         * and itemId 42 give T:42, the same shape buildCombinationId produces.
         */
        const val SQL_UPGRADE_MOVE_10_TO_11_TABLE = "INSERT INTO " + TABLE_NAME2 + "(" +
                ID_COL + ", " +
                ITEM_TYPE_COL + ", " +
                ITEM_ID_COL + ", " +
                ITEM_PATH_COL + ", " +
                ITEM_CATEGORY_COL + ", " +
                IS_DOWNLOADING_COL + ", " +
                IS_DOWNLOADED_COL +
                ")" + " SELECT (" +
                ITEM_TYPE_COL + "|| ':' ||" + ITEM_ID_COL + ")" + " AS " + ID_COL + ", " +
                ITEM_TYPE_COL + " AS " + ITEM_TYPE_COL + ", " +
                ITEM_ID_COL + " AS " + ITEM_ID_COL + ", " +
                ITEM_PATH_COL + " AS " + ITEM_PATH_COL + ", " +
                ITEM_CATEGORY_COL + " AS " + ITEM_CATEGORY_COL + ", " +
                IS_DOWNLOADING_COL + " AS " + IS_DOWNLOADING_COL + ", " +
                IS_DOWNLOADED_COL + " AS " + IS_DOWNLOADED_COL +
                " FROM " + TABLE_NAME
        const val SQL_UPGRADE_RENAME_11 = "ALTER TABLE " + TABLE_NAME2 + " RENAME TO " + TABLE_NAME
        /**
         * Used by the version 58 step; it fails if extras already exists.
         */
        const val UPGRADE_TABLE_ADD_EXTRAS_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD " + EXTRAS_COL + " TEXT;"

        /*
        Helpers
         */
        fun buildCombinationId(savedItemId: String?, savedItemType: SavedItemType?): String {
            // Null parts become empty strings, so (null, null) yields ":" and a null type with id
            // 42 yields ":42".
            return (savedItemType?.value ?: "") + ":" + (savedItemId ?: "")
        }
    }
}
