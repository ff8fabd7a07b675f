/*
 * Maps SyllabusItem objects to and from the syllabusitem SQLite table through StorIO, and migrates
 * that table across database versions. The DAO hands its three nested resolvers to BaseDao. The
 * put resolver turns an item into ContentValues plus an insert or an id-matched update, the get
 * resolver rebuilds an item from a cursor row by column name, and the delete resolver removes a
 * row by id. The companion object holds the column names and upgrade SQL that the resolvers,
 * createTableQuery and onUpgrade all share, so each column is named in one place.
 */
package app.data.local.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getLong
import app.storage.tables.getBoolean
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType

@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
class SyllabusItemDao(storIo:com.pushtorefresh.storio3.sqlite.StorIOSQLite) : BaseDao<SyllabusItem>(storIo,SyllabusItem::class.java,SyllabusItemPutResolver(),SyllabusItemGetResolver(),SyllabusItemDeleteResolver()){
    /**
     * The upgrade steps add up and run in version order. A database at version 10 gets the
     * progress column, then remoteId, then the rebuild, then identifier and inactive. One at
     * version 55 gets only the last step. Each step expects the table to already have the shape
     * the earlier steps give it.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if(oldVersion < 13){
            db.execSQL(UPGRADE_TABLE_ADD_PROGRESS_COLUMN)
        }

        if(oldVersion < 18){
            db.execSQL(UPGRADE_TABLE_ADD_REMOTE_ID_COLUMN)
        }

        // The copy casts id and syllabusId to text and puts a fixed text prefix on courseId. The
        // rebuilt table has no identifier or inactive columns. The version-57 step below adds
        // them, and it always runs after this one, because any version under 54 is also under 57.
        if (oldVersion < 54) {
            // Rebuild the table with text ids in a second table, copy the rows over and swap it in
            try {
                // This schema must list the same columns as createTableQuery minus identifier and
                // inactive. It must also cover every column that
                // UPGRADE_COPY_TO_TABLE2_DATABASE_54 inserts into.
                val table = Schema.table().tableName(TABLE_NAME2)
                        .column(ID_COL)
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
                        .build()

                db.execSQL(table)
                db.execSQL(UPGRADE_COPY_TO_TABLE2_DATABASE_54)
                // The drop has to come before the rename, because SQLite refuses to rename a table
                // to a name that is already taken.
                db.execSQL("DROP TABLE " + TABLE_NAME)
                db.execSQL("ALTER TABLE " + TABLE_NAME2 + " RENAME TO " + TABLE_NAME)

            } catch (e: Exception) {
                // If any rebuild step fails, the error is reported to Crashlytics and the table is
                // recreated empty with the full current schema, so stored syllabus items are lost
                // rather than left half-migrated. syllabusitem2 is dropped too, in case it was
                // created before the failure.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME2)
                db.execSQL(createTableQuery(newVersion))
            }
        }

        if (oldVersion < 57) {

            try {
                // inactive is added as NOT NULL DEFAULT 0, so existing rows get 0. If either ALTER
                // fails, the table is dropped and recreated empty.
                db.execSQL(UPGRADE_TABLE_ADD_IDENTIFIER_COLUMN)
                db.execSQL(UPGRADE_TABLE_ADD_INACTIVE_COLUMN)
            } catch (e: Exception) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
                db.execSQL(createTableQuery(newVersion))
            }
        }
    }

    /**
     * The version argument is not used. The schema is always the latest one, with identifier and
     * inactive, and it is what both failure paths in onUpgrade create.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .column(ID_COL)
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

    override val tableName: String get() {
        return TABLE_NAME
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class SyllabusItemPutResolver : ContentValuesPutResolver<SyllabusItem>(){
        override fun mapToContentValues(item: SyllabusItem): ContentValues {
            val contentValues = ContentValues()

            contentValues.put(ID_COL,item.id)
            contentValues.put(TITLE_COL,item.title)
            contentValues.put(COURSE_ID_COL, item.courseId)
            contentValues.put(SYLLABUS_ID_COL, item.syllabusId)
            contentValues.put(ORDER_COL,item.order)
            contentValues.put(DURATION_COL,item.duration)

            // type and videoProgress are put only when non-null, so a null leaves the column out
            // of the ContentValues. An insert then gets the column default and an update keeps the
            // stored value. Fields passed straight to contentValues.put are written even when
            // null.
            item.type?.let {
                contentValues.put(TYPE_COL,it.value)
            }

            item.videoProgress?.let{
                // videoProgress is stored in the itemProgress column after conversion to Int.
                contentValues.put(PROGRESS_COL,it.toInt())
            }

            contentValues.put(TRANSCRIPT_SRC_COL, item.remoteSubtitleUrl)

            putString(contentValues, DESCRIPTION_COL, item.subTitle)
            putString(contentValues, MARKDOWN_DESCRIPTION_COL, item.markdownDescription)
            putString(contentValues, URL_COL, item.url)
            putString(contentValues, VIDEO_URL_COL, item.videoUrl)
            putString(contentValues, REMOTE_ID_COL, item.remoteId)
            putDateTime(contentValues, CREATED_AT_COL, item.createdAt)
            putDateTime(contentValues, UPDATED_AT_COL, item.updatedAt)
            putDateTime(contentValues, DELETED_AT_COL, item.deletedAt)
            putBoolean(contentValues, INACTIVE_COL, item.inactive)
            putString(contentValues, IDENTIFIER_COL, item.identifier)

            return contentValues

        }

        /**
         * The insert query names only the table; the column values come from mapToContentValues.
         */
        override fun mapToInsertQuery(item: SyllabusItem): com.pushtorefresh.storio3.sqlite.queries.InsertQuery {
            return com.pushtorefresh.storio3.sqlite.queries.InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * Updates target the row whose id equals item.id, which is passed as a bound argument
         * rather than spliced into the SQL.
         */
        override fun mapToUpdateQuery(item: SyllabusItem): com.pushtorefresh.storio3.sqlite.queries.UpdateQuery {
            return com.pushtorefresh.storio3.sqlite.queries.UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(item.id)
                    .build()
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class SyllabusItemGetResolver: DateTimeGetResolver<SyllabusItem>() {
        /**
         * Each column is read by name, so column order in the table does not matter. The type text
         * goes back through SyllabusItemType.getFromValue and the three timestamps through
         * parseDateTime. subTitle comes from the description column and remoteSubtitleUrl from
         * transcriptSrc, mirroring the put resolver.
         */
        override fun mapFromCursor(storIOSQLite: com.pushtorefresh.storio3.sqlite.StorIOSQLite, cursor: Cursor): SyllabusItem {

            return SyllabusItem(
                    id = getString(cursor, ID_COL),
                    title = getString(cursor, TITLE_COL),
                    courseId = getString(cursor, COURSE_ID_COL),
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
                    inactive = getBoolean(cursor, INACTIVE_COL),
                    identifier = getString(cursor, IDENTIFIER_COL)
            )
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class SyllabusItemDeleteResolver: com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver<SyllabusItem>()  {
        /**
         * Deletes by id only; the item's other fields play no part.
         */
        override fun mapToDeleteQuery(item: SyllabusItem): com.pushtorefresh.storio3.sqlite.queries.DeleteQuery {
            return com.pushtorefresh.storio3.sqlite.queries.DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(item.id)
                    .build()
        }
    }


    /**
     * These are the SQL names used by every query, schema and migration in this class. Some differ
     * from the SyllabusItem property they hold, such as syllabusOrder for order, itemProgress for
     * videoProgress and description for subTitle.
     */
    companion object {
        const val TABLE_NAME = "syllabusitem"
        /**
         * Adding an Int to a String concatenates, giving syllabusitem2, the working table used
         * only by the version-54 rebuild.
         */
        const val TABLE_NAME2 = TABLE_NAME + 2
        const val ID_COL = "id"
        const val TITLE_COL = "title"
        const val TYPE_COL = "type"
        const val ORDER_COL = "syllabusOrder"
        const val DESCRIPTION_COL = "description"
        const val MARKDOWN_DESCRIPTION_COL = "markdownDescription"
        const val DURATION_COL = "duration"
        const val URL_COL = "url"
        const val VIDEO_URL_COL = "videoUrl"
        const val TRANSCRIPT_SRC_COL = "transcriptSrc"
        const val SYLLABUS_ID_COL = "syllabusId"
        const val REMOTE_ID_COL = "remoteId"
        const val COURSE_ID_COL = "courseId"
        const val PROGRESS_COL = "itemProgress"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val IDENTIFIER_COL = "identifier"
        const val INACTIVE_COL = "inactive"

        /**
         * Each ALTER adds one column and fails if that column already exists, so each must run
         * only once, under its version check in onUpgrade.
         */
        const val UPGRADE_TABLE_ADD_PROGRESS_COLUMN = "ALTER TABLE $TABLE_NAME ADD $PROGRESS_COL INTEGER;"
        const val UPGRADE_TABLE_ADD_REMOTE_ID_COLUMN = "ALTER TABLE $TABLE_NAME ADD $REMOTE_ID_COL TEXT;"
        const val UPGRADE_TABLE_ADD_IDENTIFIER_COLUMN = "ALTER TABLE $TABLE_NAME ADD $IDENTIFIER_COL TEXT;"
        const val UPGRADE_TABLE_ADD_INACTIVE_COLUMN = "ALTER TABLE $TABLE_NAME ADD $INACTIVE_COL INTEGER DEFAULT 0 NOT NULL;"


        /**
         * Copies every row of the old table into syllabusitem2. Example: a row with id 7,
         * syllabusId 3 and courseId 12 becomes id '7', syllabusId '3' and courseId 'LA_COURSE_12'.
         * title, type, syllabusOrder, duration, itemProgress and remoteId carry over unchanged.
         * The description, markdown, url, video url and transcript columns and the three
         * timestamps are filled with empty text instead of copied.
         */
        const val UPGRADE_COPY_TO_TABLE2_DATABASE_54 = "INSERT INTO $TABLE_NAME2" +
                " ($ID_COL, $TITLE_COL, $TYPE_COL, $ORDER_COL, $DURATION_COL, $SYLLABUS_ID_COL, $COURSE_ID_COL, " +
                "$PROGRESS_COL, $DESCRIPTION_COL, $MARKDOWN_DESCRIPTION_COL, $URL_COL, $VIDEO_URL_COL, $TRANSCRIPT_SRC_COL, $REMOTE_ID_COL, " +
                "$CREATED_AT_COL, $UPDATED_AT_COL, $DELETED_AT_COL)" +
                " SELECT CAST(id AS TEXT) AS $ID_COL," +
                "$TITLE_COL, $TYPE_COL, $ORDER_COL, $DURATION_COL, CAST($SYLLABUS_ID_COL AS TEXT) AS $SYLLABUS_ID_COL, " +
                "('LA_COURSE_' || $COURSE_ID_COL) AS $COURSE_ID_COL, $PROGRESS_COL, " +
                "'' AS $DESCRIPTION_COL, '' AS $MARKDOWN_DESCRIPTION_COL, '' AS $URL_COL, '' AS $VIDEO_URL_COL, '' AS $TRANSCRIPT_SRC_COL, " +
                "$REMOTE_ID_COL, '' AS $CREATED_AT_COL, '' AS $UPDATED_AT_COL, '' AS $DELETED_AT_COL" +
                " FROM $TABLE_NAME"

    }
}
