/*
 * Keeps saved items in the "saveditem" table through StorIO, whose put, get and delete resolvers
 * map each SavedItem to and from one row. The put and delete resolvers match rows on the id
 * column, which holds the item's combinationId; the migration builds that key as the item type
 * joined to the item id with a colon. onUpgrade runs every block whose threshold is above
 * oldVersion, in order, so an old install passes through each step in sequence.
 */
package app.storage.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.tables.getString
import app.storage.tables.getBoolean
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType

@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
internal class SavedItemTable(ioSQLite: com.pushtorefresh.storio3.sqlite.StorIOSQLite) : BaseDao<SavedItem>(ioSQLite, SavedItem::class.java, SavedItemPutResolver(), SavedItemGetResolver(), SavedItemDeleteResolver()) {

    override val tableName: String
        get() = TABLE_NAME

    /**
     * Each block is an independent if, not an else-if, so upgrading from version 10 runs all six
     * blocks in this order, and later blocks see the table as earlier blocks left it.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 11) {
            // Builds the interim "saveditem2" table, which has no extras column; extras is only
            // added later by the version 58 step.
            val c11CreateTable = Schema.table()
                    .tableName(TABLE_NAME2)
                    .idColumn(ID_COL)
                    .textColumn(ITEM_TYPE_COL)
                    .textColumn(ITEM_ID_COL)
                    .textColumn(ITEM_PATH_COL)
                    .textColumn(ITEM_CATEGORY_COL)
                    .booleanColumn(IS_DOWNLOADING_COL)
                    .booleanColumn(IS_DOWNLOADED_COL)
                    .build()

            // The order is required: the new table must exist before the copy, and the old table
            // must be dropped before the rename, or the rename would clash with the existing name.
            db.execSQL(c11CreateTable)
            db.execSQL(SQL_UPGRADE_MOVE_10_TO_11_TABLE)
            db.execSQL(SQL_UPGRADE_DROP_TABLE_10)
            db.execSQL(SQL_UPGRADE_RENAME_11)
        }

        if (oldVersion < 16) {
            // Runs without a try, so a failure here propagates out of onUpgrade rather than
            // rebuilding the table.
            db.execSQL(" DELETE FROM $TABLE_NAME WHERE $ITEM_TYPE_COL = '${SavedItemType.QUIZ.value}'")
        }

        if (oldVersion < 54) {
            // Repeats the QUIZ delete; if it fails, the error is reported to Crashlytics and the
            // table is dropped and recreated empty with the current schema, so all saved rows are
            // lost.
            try {
                db.execSQL(" DELETE FROM $TABLE_NAME WHERE $ITEM_TYPE_COL = '${SavedItemType.QUIZ.value}'")
            } catch (e: Exception) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                db.execSQL(createTableQuery(newVersion))
            }
        }

        if (oldVersion < 55) {
            try {
                db.execSQL(" DELETE FROM $TABLE_NAME WHERE $ITEM_TYPE_COL = '${SavedItemType.NOTECARD.value}'")
            } catch (e: Exception) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                db.execSQL(createTableQuery(newVersion))
            }
        }

        if (oldVersion < 58) {
            try {
                // When the ALTER throws, the fallback recreates the table from createTableQuery,
                // which already includes the extras column.
                db.execSQL(UPGRADE_TABLE_ADD_EXTRAS_COLUMN)
            } catch (e: Exception) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                db.execSQL(createTableQuery(newVersion))
            }
        }
    }

    /**
     * The version argument is not used, so every caller gets the same current schema, including
     * the extras column.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .idColumn(ID_COL)
                .textColumn(ITEM_TYPE_COL)
                .textColumn(ITEM_ID_COL)
                .textColumn(ITEM_PATH_COL)
                .textColumn(ITEM_CATEGORY_COL)
                .textColumn(EXTRAS_COL)
                .booleanColumn(IS_DOWNLOADING_COL)
                .booleanColumn(IS_DOWNLOADED_COL)
                .build()
    }

    companion object {
        const val TABLE_NAME = "saveditem"
        const val TABLE_NAME2 = "saveditem2"
        const val ID_COL = "id"
        const val ITEM_TYPE_COL = "itemType"
        const val ITEM_ID_COL = "itemId"
        const val ITEM_PATH_COL = "itemPath"
        const val ITEM_CATEGORY_COL = "itemCategory"
        const val EXTRAS_COL = "extras"
        const val IS_DOWNLOADING_COL = "isDownloading"
        const val IS_DOWNLOADED_COL = "isDownloaded"

        /**
         * Plain DROP without IF EXISTS, so the step fails if the version 10 table is missing.
         */
        const val SQL_UPGRADE_DROP_TABLE_10 = "DROP TABLE $TABLE_NAME"

        /**
         * Copies every old row and sets the new id to itemType || ':' || itemId; for example, type
         * "a" with item id "7" gets the id "a:7".
         */
        const val SQL_UPGRADE_MOVE_10_TO_11_TABLE =
                "INSERT INTO $TABLE_NAME2($ID_COL, $ITEM_TYPE_COL, $ITEM_ID_COL," +
                        " $ITEM_PATH_COL, $ITEM_CATEGORY_COL, $IS_DOWNLOADING_COL," +
                        " $IS_DOWNLOADED_COL) SELECT ($ITEM_TYPE_COL|| ':' ||" +
                        "$ITEM_ID_COL) AS $ID_COL, $ITEM_TYPE_COL AS $ITEM_TYPE_COL," +
                        " $ITEM_ID_COL AS $ITEM_ID_COL, $ITEM_PATH_COL AS $ITEM_PATH_COL," +
                        " $ITEM_CATEGORY_COL AS $ITEM_CATEGORY_COL," +
                        " $IS_DOWNLOADING_COL AS $IS_DOWNLOADING_COL," +
                        " $IS_DOWNLOADED_COL AS $IS_DOWNLOADED_COL" +
                        " FROM $TABLE_NAME"

        const val SQL_UPGRADE_RENAME_11 = "ALTER TABLE $TABLE_NAME2 RENAME TO $TABLE_NAME"

        const val UPGRADE_TABLE_ADD_EXTRAS_COLUMN = "ALTER TABLE $TABLE_NAME ADD $EXTRAS_COL TEXT;"

        // Builds the combined "type:id" key used as the row id
        fun getProperIdFromValues(id: String?, type: SavedItemType?): String {
            return (type?.value ?: "") + ":" + (id ?: "")
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    internal class SavedItemPutResolver : com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver<SavedItem>() {

        /**
         * savedItemType is force-unwrapped, so putting an item without a type throws before any
         * row is written.
         */
        override fun mapToContentValues(savedItem: SavedItem): ContentValues {
            val contentValues = ContentValues()

            contentValues.put(ID_COL, savedItem.combinationId)
            contentValues.put(ITEM_ID_COL, savedItem.savedItemId)
            contentValues.put(ITEM_TYPE_COL, savedItem.savedItemType!!.value)
            contentValues.put(ITEM_PATH_COL, savedItem.savedItemPath)
            contentValues.put(IS_DOWNLOADING_COL, savedItem.isDownloading)
            contentValues.put(IS_DOWNLOADED_COL, savedItem.isDownloaded)
            contentValues.put(EXTRAS_COL, savedItem.extras)

            return contentValues
        }

        /**
         * The insert query only names the table; the row content comes from mapToContentValues.
         */
        override fun mapToInsertQuery(`object`: SavedItem): com.pushtorefresh.storio3.sqlite.queries.InsertQuery {
            return com.pushtorefresh.storio3.sqlite.queries.InsertQuery.builder().table(TABLE_NAME).build()
        }

        /**
         * Matches the existing row by combinationId, the same key that the delete resolver uses.
         */
        override fun mapToUpdateQuery(`object`: SavedItem): com.pushtorefresh.storio3.sqlite.queries.UpdateQuery {
            return com.pushtorefresh.storio3.sqlite.queries.UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(`object`.combinationId)
                    .build()
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    internal class SavedItemGetResolver : com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver<SavedItem>() {
        /**
         * Reads the type back through SavedItemType.getFromValue on the stored text; the id column
         * is not read into the object here.
         */
        override fun mapFromCursor(ioSQLite: com.pushtorefresh.storio3.sqlite.StorIOSQLite, cursor: Cursor): SavedItem {
            val savedItem = SavedItem()

            savedItem.savedItemId = getString(cursor, ITEM_ID_COL)
            savedItem.savedItemType = SavedItemType.getFromValue(getString(cursor, ITEM_TYPE_COL))
            savedItem.savedItemPath = getString(cursor, ITEM_PATH_COL)
            savedItem.isDownloading = getBoolean(cursor, IS_DOWNLOADING_COL)
            savedItem.isDownloaded = getBoolean(cursor, IS_DOWNLOADED_COL)
            savedItem.extras = getString(cursor, EXTRAS_COL)

            return savedItem
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    internal class SavedItemDeleteResolver : com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver<SavedItem>() {

        /**
         * Deletes only the row whose id equals the item's combinationId.
         */
        override fun mapToDeleteQuery(`object`: SavedItem): com.pushtorefresh.storio3.sqlite.queries.DeleteQuery {
            return com.pushtorefresh.storio3.sqlite.queries.DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(`object`.combinationId)
                    .build()
        }

    }

}
