/*
 * Stores video subtitle lines in a SQLite table through StorIO. Each VideoSubtitle maps to one row
 * keyed by id and linked to its video by parentId. The table class defines the schema and creates
 * it on upgrade, and getSubtitles reads back all lines of one parent in order. The three resolvers
 * convert rows to objects, objects to rows, and objects to id-based deletes. They share the column
 * constants with the schema and the query.
 */
package app.video.subtitles

import android.content.ContentValues
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import com.branera.core.model.video.VideoSubtitle
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getInt

class VideoSubtitleTable(storIO: StorIOSQLite) : BaseTable<VideoSubtitle>(
        storIO,
        VideoSubtitle::class.java,
        VideoSubtitlePutResolver(),
        VideoSubtitleGetResolver(),
        VideoSubtitleDeleteResolver()) {

    companion object {
        const val TABLE_NAME = "VideoSubtitles"
        const val ID_COL = "id"
        const val TIMESTAMP_ORIGINAL_COL = "timestampOriginal"
        const val TIMESTAMP_START_COL = "timestampStart"
        const val TIMESTAMP_END_COL = "timestampEnd"
        const val TEXT_COL = "subtitleText"
        const val PARENT_ID_COL = "parentId"
        const val SUBTITLE_ORDER_COL = "subtitleOrder"
    }

    override val tableName: String = TABLE_NAME

    /**
     * Only creates the table, with no drop first, for old versions below 59. Existing subtitle
     * rows are therefore never cleared by an upgrade, and upgrades from 59 or later leave the
     * table unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 59) {
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * Start and end times are REAL columns read back as doubles, and the original timestamp is
     * kept beside them as text. subtitleOrder is the sort key used by getSubtitles.
     */
    override fun createTableQuery(appVersion: Int): String = Schema.table()
            .tableName(TABLE_NAME)
            .primaryKey(ID_COL)
            .textColumn(TIMESTAMP_ORIGINAL_COL)
            .realColumn(TIMESTAMP_START_COL)
            .realColumn(TIMESTAMP_END_COL)
            .textColumn(TEXT_COL)
            .textColumn(PARENT_ID_COL)
            .intColumn(SUBTITLE_ORDER_COL)
            .build()

    /**
     * Null, empty or whitespace-only ids return an empty list without touching the database, so "
     * " gives an empty list. An id such as "abc" returns every row whose parentId is exactly abc,
     * lowest subtitleOrder first.
     */
    fun getSubtitles(parentId: String?): List<VideoSubtitle> {
        return parentId?.let { parent ->
            if (parent.isBlank()) {
                emptyList()
            } else {
                val query = Query.builder()
                        .table(TABLE_NAME)
                        .apply {
                            where("$PARENT_ID_COL = ?")
                            // Uses the outer parentId, which is non-null here because this branch
                            // only runs inside let.
                            whereArgs(parentId)
                            orderBy("$SUBTITLE_ORDER_COL ASC")
                        }
                        .build()
                query(query)

            }
        } ?: emptyList()

    }

    class VideoSubtitleGetResolver : BaseGetResolver<VideoSubtitle>() {
        /**
         * subtitleOrder falls back to 0 through getInt's default. Every other column is read
         * directly, and getColumnIndexOrThrow throws if that column is missing from the cursor.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): VideoSubtitle {
            return VideoSubtitle(
                    id = cursor.getString(cursor.getColumnIndexOrThrow(ID_COL)),
                    originalTimestamp = cursor.getString(cursor.getColumnIndexOrThrow(TIMESTAMP_ORIGINAL_COL)),
                    timestampStart = cursor.getDouble(cursor.getColumnIndexOrThrow(TIMESTAMP_START_COL)),
                    timestampEnd = cursor.getDouble(cursor.getColumnIndexOrThrow(TIMESTAMP_END_COL)),
                    text = cursor.getString(cursor.getColumnIndexOrThrow(TEXT_COL)),
                    parentId = cursor.getString(cursor.getColumnIndexOrThrow(PARENT_ID_COL)),
                    subtitleOrder = getInt(cursor, SUBTITLE_ORDER_COL, 0)
            )
        }
    }

    class VideoSubtitlePutResolver : BasePutResolver<VideoSubtitle>() {
        override fun mapToContentValues(subtitle: VideoSubtitle): ContentValues {
            // Writes all seven columns, so an update replaces every stored field of the row with
            // the object's values.
            return ContentValues().apply {
                put(ID_COL, subtitle.id)
                put(TIMESTAMP_ORIGINAL_COL, subtitle.originalTimestamp)
                put(TIMESTAMP_START_COL, subtitle.timestampStart)
                put(TIMESTAMP_END_COL, subtitle.timestampEnd)
                put(TEXT_COL, subtitle.text)
                put(PARENT_ID_COL, subtitle.parentId)
                put(SUBTITLE_ORDER_COL, subtitle.subtitleOrder)
            }
        }

        override fun mapToInsertQuery(subtitle: VideoSubtitle): InsertQuery {
            // Names only the table, so the column values come from mapToContentValues.
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(subtitle: VideoSubtitle): UpdateQuery {
            // Matches the row by id alone, so two objects with the same id write to the same row.
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(subtitle.id)
                    .build()
        }
    }

    class VideoSubtitleDeleteResolver : BaseDeleteResolver<VideoSubtitle>() {
        override fun mapToDeleteQuery(subtitle: VideoSubtitle): DeleteQuery {
            // Removes the row with the object's id, and does nothing if no such row exists.
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(subtitle.id)
                    .build()
        }
    }
}
