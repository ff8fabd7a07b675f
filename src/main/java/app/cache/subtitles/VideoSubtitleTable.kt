/*
 * Stores VideoSubtitle records in the VideoSubtitles SQLite table through StorIO, by giving
 * BaseDao a put, a get and a delete resolver built on the companion object's column constants. A
 * subtitle becomes a ContentValues row that is inserted or updated by id, is rebuilt from a cursor
 * row by column name, and is deleted by id. onUpgrade creates the table only for databases older
 * than version 59 and never drops existing data.
 */
package app.cache.subtitles

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import com.branera.core.model.video.VideoSubtitle
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getInt

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class VideoSubtitleTable(
    storIO: StorIOSQLite
) : BaseDao<VideoSubtitle>(
    storIO,
    VideoSubtitle::class.java,
    VideoSubtitlePutResolver(),
    VideoSubtitleGetResolver(),
    VideoSubtitleDeleteResolver()
) {
    // The table is created when upgrading from a version before 59
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // For example, oldVersion 58 creates the table, while oldVersion 59 or higher runs
        // nothing.
        if (oldVersion < 59) {
            db.execSQL(
                createTableQuery(newVersion)
            )
        }
    }

    override val tableName: String
        get() = TABLE_NAME

    /**
     * The start and end timestamps are REAL columns holding doubles, and the original timestamp is
     * kept as text next to them.
     */
    override fun createTableQuery(version: Int): String =
        Schema.createTable()
            .tableName(TABLE_NAME)
            .column(ID_COL)
            .textColumn(TIMESTAMP_ORIGINAL_COL)
            .realColumn(TIMESTAMP_START_COL)
            .realColumn(TIMESTAMP_END_COL)
            .textColumn(TEXT_COL)
            .textColumn(PARENT_ID_COL)
            .intColumn(SUBTITLE_ORDER_COL)
            .build()

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class VideoSubtitlePutResolver : ContentValuesPutResolver<VideoSubtitle>() {
        // Only the table is named here, and the values to insert come from mapToContentValues.
        override fun mapToInsertQuery(modelObject: VideoSubtitle): InsertQuery =
            InsertQuery.builder()
                .table(TABLE_NAME)
                .build()

        // Rows are matched on the id column, so the id must already be stored for an update to
        // change anything.
        override fun mapToUpdateQuery(modelObject: VideoSubtitle): UpdateQuery =
            UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(modelObject.id)
                .build()

        // Each key must match a column in createTableQuery, or SQLite rejects the write.
        override fun mapToContentValues(modelObject: VideoSubtitle): ContentValues =
            ContentValues().apply {
                put(ID_COL, modelObject.id)
                put(TIMESTAMP_ORIGINAL_COL, modelObject.originalTimestamp)
                put(TIMESTAMP_START_COL, modelObject.timestampStart)
                put(TIMESTAMP_END_COL, modelObject.timestampEnd)
                put(TEXT_COL, modelObject.text)
                put(PARENT_ID_COL, modelObject.parentId)
                put(SUBTITLE_ORDER_COL, modelObject.subtitleOrder)
            }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class VideoSubtitleDeleteResolver : LegacyDeleteResolver<VideoSubtitle>() {
        /**
         * Removes all rows sharing this subtitle's id.
         */
        override fun mapToDeleteQuery(subtitle: VideoSubtitle): DeleteQuery =
            DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(subtitle.id)
                .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class VideoSubtitleGetResolver : DateTimeGetResolver<VideoSubtitle>() {
        /**
         * Named arguments tie each cursor column to its property, so reordering the constructor
         * parameters does not break this mapping.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): VideoSubtitle =
            VideoSubtitle(
                id = cursor.getString(cursor.getColumnIndexOrThrow(ID_COL)),
                originalTimestamp = cursor.getString(cursor.getColumnIndexOrThrow(TIMESTAMP_ORIGINAL_COL)),
                timestampStart = cursor.getDouble(cursor.getColumnIndexOrThrow(TIMESTAMP_START_COL)),
                timestampEnd = cursor.getDouble(cursor.getColumnIndexOrThrow(TIMESTAMP_END_COL)),
                text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT_COL)),
                parentId = cursor.getString(cursor.getColumnIndexOrThrow(PARENT_ID_COL)),
                subtitleOrder = getInt(cursor, SUBTITLE_ORDER_COL)
            )
    }

    companion object {
        const val TABLE_NAME = "VideoSubtitles"
        const val ID_COL = "id"
        const val TIMESTAMP_ORIGINAL_COL = "timestampOriginal"
        const val TIMESTAMP_START_COL = "timestampStart"
        const val TIMESTAMP_END_COL = "timestampEnd"
        /**
         * The column is stored as "subtitleText" rather than "text", so the constant's value must
         * stay as it is for existing rows.
         */
        const val TEXT_COL = "subtitleText"
        const val PARENT_ID_COL = "parentId"
        const val SUBTITLE_ORDER_COL = "subtitleOrder"
    }
}
