/*
 * Stores SyllabusItem objects in a SQLite table through StorIO and migrates that table across
 * schema versions. The three nested resolvers are the mapping layer: the put resolver turns an
 * item into ContentValues plus insert and update queries keyed by id, the get resolver rebuilds an
 * item from a cursor row, and the delete resolver removes a row by id. The finder methods build
 * queries on the same table name, and getTotalDuration reads one aggregate value straight from a
 * low-level cursor. onUpgrade applies version-gated steps in ascending order, so a database
 * several versions behind passes through each later step in turn.
 */
package app.data.notecard

import android.content.ContentValues
import app.util.ErrorReporter
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.RawQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getBoolean
import app.storage.tables.getInt
import app.storage.tables.getLong
import app.storage.tables.getString
import com.branera.branera.model.Content
import com.branera.branera.model.Syllabus
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

/**
 * The resolvers are built once here and handed to BaseTable along with the model class; all of
 * them share the column constants from the companion object.
 */
class SyllabusItemTable(storIo: StorIOSQLite) : BaseTable<SyllabusItem>(storIo, SyllabusItem::class.java, SyllabusItemTable.SyllabusItemPutResolver(), SyllabusItemTable.SyllabusItemGetResolver(), SyllabusItemTable.SyllabusItemDeleteResolver()) {

    override val tableName = TABLE_NAME

    /**
     * Each block is gated only on oldVersion, so upgrading from 12 runs all four: add progress
     * (13), add remoteId (18), rebuild the table (54), then add identifier and inactive (57);
     * newVersion is used only when a step falls back to recreating the table.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 13) {
            db.execSQL(UPGRADE_TABLE_ADD_PROGRESS_COLUMN)
        }
        if (oldVersion < 18) {
            db.execSQL(UPGRADE_TABLE_ADD_REMOTE_ID_COLUMN)
        }
        if (oldVersion < 54) {
            // Rebuilds through a second table: create syllabusitem2 with the pre-57 column set,
            // copy rows into it, drop the old table, then rename the copy so later code sees the
            // usual name.
            try {
                // This column list is createTableQuery minus identifier and inactive, which the 57
                // step adds afterwards with ALTER TABLE.
                db.execSQL(Schema.table()
                        .tableName(TABLE_NAME2)
                        .primaryKey(ID_COL)
                        .textColumn(TITLE_COL)
                        .textColumn(TYPE_COL)
                        .intColumn(ORDER_COL)
                        .textColumn(DESCRIPTION_COL)
                        .textColumn(MARKDOWN_DESCRIPTION_COL)
                        .intColumn(DURATION_COL)
                        .textColumn(URL_COL)
                        .textColumn(VIDEO_URL_COL)
                        .textColumn(TRANSCRIPT_SRC_COL)
                        .textColumn(SYLLABUS_ID_COL)
                        .textColumn(REMOTE_ID_COL)
                        .textColumn(COURSE_ID_COL)
                        .intColumn(PROGRESS_COL)
                        .textColumn(CREATED_AT_COL)
                        .textColumn(UPDATED_AT_COL)
                        .textColumn(DELETED_AT_COL)
                        .build())

                db.execSQL(UPGRADE_COPY_TO_TABLE2_DATABASE_54)
                db.execSQL("DROP TABLE ${TABLE_NAME}")
                db.execSQL("ALTER TABLE ${TABLE_NAME2} RENAME TO ${TABLE_NAME}")
            }catch (e: Exception) {
                // On any failure both tables are dropped, syllabusitem2 included so a half-built
                // copy does not remain, and the current schema is created empty, so the table's
                // existing rows are not carried over.
                ErrorReporter.getInstance().report(e)
                db.execSQL("DROP TABLE IF EXISTS ${TABLE_NAME}")
                db.execSQL("DROP TABLE IF EXISTS ${TABLE_NAME2}")
                db.execSQL(createTableQuery(newVersion))
            }
        }
        if (oldVersion < 57) {
            try {
                // Both columns are added in one try, so a failure on either one reports the error
                // and recreates the table empty with the current schema.
                db.execSQL(UPGRADE_TABLE_ADD_IDENTIFIER_COLUMN)
                db.execSQL(UPGRADE_TABLE_ADD_INACTIVE_COLUMN)
            }catch (e: Exception) {
                ErrorReporter.getInstance().report(e)
                db.execSQL("DROP TABLE IF EXISTS ${TABLE_NAME}")
                db.execSQL(createTableQuery(newVersion))
            }
        }

    }

    /**
     * The version argument is ignored; this always returns the latest schema, which includes
     * identifier and inactive. A fresh install gets this table while an upgraded one gets the
     * result of onUpgrade, so a column added here needs a matching upgrade step and resolver
     * mapping.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .primaryKey(ID_COL)
                .textColumn(TITLE_COL)
                .textColumn(TYPE_COL)
                .intColumn(ORDER_COL)
                .textColumn(DESCRIPTION_COL)
                .textColumn(MARKDOWN_DESCRIPTION_COL)
                .intColumn(DURATION_COL)
                .textColumn(URL_COL)
                .textColumn(VIDEO_URL_COL)
                .textColumn(TRANSCRIPT_SRC_COL)
                .textColumn(SYLLABUS_ID_COL)
                .textColumn(REMOTE_ID_COL)
                .textColumn(COURSE_ID_COL)
                .intColumn(PROGRESS_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .textColumn(IDENTIFIER_COL)
                .booleanColumn(INACTIVE_COL)
                .build()
    }

    /**
     * A null id returns null without querying; the id is a bound argument, and limit 1 with
     * firstOrNull gives null when no row matches.
     */
    fun findById(id: String?): com.branera.branera.model.SyllabusItem? {
        if (id != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(id)
                    .limit(1)
                    .build()
            return query(query).firstOrNull()
        }
        return null
    }

    /**
     * Returns null when content or its id is null, otherwise the first not-yet-completed item of
     * that course in syllabus order.
     */
    fun findFirstUncompletedItem(content: Content?): SyllabusItem? {
        content?.id?.let { id ->
            val query = RawQuery.builder().query(
                    " SELECT a.*, c.completed " +
                    " FROM $TABLE_NAME a " +
                    " INNER JOIN syllabus b ON b.courseId = a.$COURSE_ID_COL AND b.id = a.${SYLLABUS_ID_COL} " +
                    " LEFT JOIN syllabusItemProgress c ON c.id = a.$ID_COL" +
                    //Items that haven't been completed yet
                    " WHERE (c.completed = 0 OR c.completed ISNULL)" +
                    " AND a.$COURSE_ID_COL = '${id.replace("'", "''")}'" +
                    " ORDER BY b.$ORDER_COL ASC, a.$ORDER_COL ASC " +
                    " LIMIT 1").build()

            return rawQuery(query).firstOrNull()
        }
        return null
    }

    /**
     * An empty list returns 0 without querying; otherwise this sums duration over the given ids
     * and returns 0 when there is no row or anything throws.
     */
    fun getTotalDuration(idList : List<String>) : Int {
        if (idList.isEmpty()) {
            return 0
        }

        try {
            // Each id is quoted with inner quotes doubled and joined by the default ", "
            // separator: ["a", "b'c"] becomes 'a', 'b''c'.
            val ids = idList.joinToString { "'${it.replace("'", "''")}'" }
            val query = RawQuery.builder().query("SELECT SUM(A.${DURATION_COL}) " +
                    " FROM ${TABLE_NAME} A" +
                    " WHERE A.${ID_COL} IN (${ids})")

            // The low-level rawQuery returns a bare cursor rather than mapped items, which is
            // needed to read the single SUM column; the finally block closes it on every path.
            val cursor = storIOSQLite.lowLevel().rawQuery(query.build())
            try {
                return if (cursor.moveToFirst()) {
                    cursor.getInt(0)
                }else 0
            } finally {
                cursor.close()
            }
        }catch (e: Exception) {
            // The error is reported and swallowed, so callers get the same 0 for a failure as for
            // an empty list.
            ErrorReporter.getInstance().report(e)
        }
        return 0
    }

    /**
     * A null syllabus or id yields a new empty list; otherwise rows come back sorted ascending by
     * item order.
     */
    fun findBySyllabus(syllabus: Syllabus?) : List<SyllabusItem>{
        val id = syllabus?.id
        if (id != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where(SYLLABUS_ID_COL + " = ?")
                    .orderBy(ORDER_COL + " ASC ")
                    .whereArgs(id)
                    .build()

            return query(query)
        }
        return ArrayList()
    }

    class SyllabusItemPutResolver : BasePutResolver<SyllabusItem>() {
        /**
         * Insert names only the table; update and delete below both match the row by item id.
         */
        override fun mapToInsertQuery(entity: SyllabusItem): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(item: SyllabusItem): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(item.id)
                    .build()
        }

        /**
         * Columns are keyed by the same constants the get resolver reads, so adding a field means
         * changing both.
         */
        override fun mapToContentValues(item: SyllabusItem): ContentValues {
            val content = ContentValues()
            content.put(ID_COL, item.id)
            content.put(TITLE_COL, item.title)
            content.put(COURSE_ID_COL, item.courseId)
            content.put(SYLLABUS_ID_COL, item.syllabusId)
            content.put(ORDER_COL, item.order)
            content.put(DURATION_COL, item.duration)

            // Type and videoProgress go in only when non-null, so an update leaves those stored
            // columns unchanged; the type is stored by its value string and read back with
            // SyllabusItemType.getFromValue.
            item.type?.let { content.put(TYPE_COL, it.value) }
            item.videoProgress?.let { content.put(PROGRESS_COL, it) }
            // Unlike the fields around it, the subtitle URL is put even when null, so a null value
            // writes NULL over the stored one.
            content.put(TRANSCRIPT_SRC_COL, item.remoteSubtitleUrl)

            putIfNotNull(content, DESCRIPTION_COL, item.subTitle)
            putIfNotNull(content, MARKDOWN_DESCRIPTION_COL, item.markdownDescription)
            putIfNotNull(content, URL_COL, item.url)
            putIfNotNull(content, VIDEO_URL_COL, item.videoUrl)
            putIfNotNull(content, REMOTE_ID_COL, item.remoteId)

            putDateTime(content, CREATED_AT_COL, item.createdAt)
            putDateTime(content, UPDATED_AT_COL, item.updatedAt)
            putDateTime(content, DELETED_AT_COL, item.deletedAt)

            putBoolean(content, INACTIVE_COL, item.inactive)
            putIfNotNull(content, IDENTIFIER_COL, item.identifier)
            return content
        }
    }

    class SyllabusItemGetResolver : BaseGetResolver<SyllabusItem>() {
        /**
         * Each field is read by its column-name constant, including the three date columns, which
         * are stored as strings and turned back into values with parseDateTime.
         */
        override fun mapFromCursor(storIO: StorIOSQLite, cursor: Cursor): SyllabusItem {
            return SyllabusItem(
                    id = getString(cursor, ID_COL),
                    title = getString(cursor, TITLE_COL),
                    courseId =  getString(cursor, COURSE_ID_COL),
                    syllabusId = getString(cursor, SYLLABUS_ID_COL),
                    order = getInt(cursor, ORDER_COL),
                    duration = getLong(cursor, DURATION_COL),
                    type = SyllabusItemType.getFromValue(getString(cursor, TYPE_COL)),
                    videoProgress = getInt(cursor, PROGRESS_COL),
                    remoteSubtitleUrl = getString(cursor, TRANSCRIPT_SRC_COL),
                    subTitle = getString(cursor, DESCRIPTION_COL),
                    markdownDescription = getString(cursor, MARKDOWN_DESCRIPTION_COL),
                    url = getString(cursor, URL_COL),
                    videoUrl = getString(cursor, VIDEO_URL_COL),
                    remoteId = getString(cursor, REMOTE_ID_COL),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                    inactive =  getBoolean(cursor, INACTIVE_COL),
                    identifier = getString(cursor, IDENTIFIER_COL)
            )
        }
    }

    class SyllabusItemDeleteResolver : DefaultDeleteResolver<SyllabusItem>() {
        override fun mapToDeleteQuery(item: SyllabusItem) = DeleteQuery.builder()
                .table(TABLE_NAME)
                .where(ID_COL + " = ?")
                .whereArgs(item.id)
                .build()
    }

    /**
     * Column names shared by the schema, the migrations, the raw queries and all three resolvers.
     */
    companion object {
        const val TABLE_NAME = "syllabusitem"
        /**
         * Evaluates to "syllabusitem2"; this table exists only during the version 54 rebuild.
         */
        const val TABLE_NAME2 = TABLE_NAME+"2"

        const val ID_COL = "id"
        const val TITLE_COL = "title"
        const val COURSE_ID_COL = "courseId"
        const val SYLLABUS_ID_COL = "syllabusId"
        const val TYPE_COL = "type"
        const val ORDER_COL = "syllabusOrder"
        const val DURATION_COL = "duration"
        const val DESCRIPTION_COL = "description"
        const val MARKDOWN_DESCRIPTION_COL = "markdownDescription"
        const val URL_COL = "url"
        const val VIDEO_URL_COL = "videoUrl"
        const val TRANSCRIPT_SRC_COL = "transcriptSrc"
        const val REMOTE_ID_COL = "remoteId"
        const val IDENTIFIER_COL = "identifier"

        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val INACTIVE_COL = "inactive"

        const val PROGRESS_COL = "itemProgress"


        const val UPGRADE_TABLE_ADD_PROGRESS_COLUMN = "ALTER TABLE ${TABLE_NAME} ADD $PROGRESS_COL INTEGER;"
        const val UPGRADE_TABLE_ADD_REMOTE_ID_COLUMN = "ALTER TABLE ${TABLE_NAME} ADD $REMOTE_ID_COL TEXT;"
        const val UPGRADE_TABLE_ADD_IDENTIFIER_COLUMN = "ALTER TABLE ${TABLE_NAME} ADD $IDENTIFIER_COL TEXT;"
        /**
         * The DEFAULT 0 gives existing rows a value, which SQLite requires when a NOT NULL column
         * is added to a table.
         */
        const val UPGRADE_TABLE_ADD_INACTIVE_COLUMN = "ALTER TABLE ${TABLE_NAME} ADD $INACTIVE_COL INTEGER DEFAULT 0 NOT NULL;"

        /**
         * The INSERT column list and the SELECT list match position by position, so reordering one
         * means reordering the other. Ids and syllabusIds are cast to TEXT, and courseId gets the
         * 'LA_COURSE_' prefix: 7 becomes 'LA_COURSE_7'. A NULL courseId stays NULL, since SQLite's
         * || with NULL yields NULL. The description, URL, transcript and date columns are filled
         * with empty strings rather than read from the old table.
         */
        const val UPGRADE_COPY_TO_TABLE2_DATABASE_54 =
                "INSERT INTO $TABLE_NAME2 (" +
                        "$ID_COL, " +
                        "$TITLE_COL, " +
                        "$TYPE_COL, " +
                        "$ORDER_COL, " +
                        "$DURATION_COL, " +
                        "$SYLLABUS_ID_COL, " +
                        "$COURSE_ID_COL, " +
                        "$PROGRESS_COL, " +
                        "$DESCRIPTION_COL, " +
                        "$MARKDOWN_DESCRIPTION_COL, " +
                        "$URL_COL, " +
                        "$VIDEO_URL_COL, " +
                        "$TRANSCRIPT_SRC_COL, " +
                        "$REMOTE_ID_COL, " +
                        "$CREATED_AT_COL, " +
                        "$UPDATED_AT_COL, " +
                        "$DELETED_AT_COL) " +
                        "SELECT " +
                        "CAST($ID_COL AS TEXT) AS $ID_COL," +
                        "$TITLE_COL, " +
                        "$TYPE_COL, " +
                        "$ORDER_COL, " +
                        "$DURATION_COL, " +
                        "CAST($SYLLABUS_ID_COL AS TEXT) AS $SYLLABUS_ID_COL, " +
                        "('LA_COURSE_' || $COURSE_ID_COL) AS $COURSE_ID_COL, " +
                        "$PROGRESS_COL, " +
                        "'' AS $DESCRIPTION_COL, " +
                        "'' AS $MARKDOWN_DESCRIPTION_COL, " +
                        "'' AS $URL_COL, " +
                        "'' AS $VIDEO_URL_COL, " +
                        "'' AS $TRANSCRIPT_SRC_COL, " +
                        "$REMOTE_ID_COL, " +
                        "'' AS $CREATED_AT_COL, " +
                        "'' AS $UPDATED_AT_COL, " +
                        "'' AS $DELETED_AT_COL " +
                        "FROM $TABLE_NAME"
    }
}
