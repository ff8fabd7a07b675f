/*
 * Stores VideoStat records in the videoStats SQLite table through StorIO, by plugging three nested
 * resolvers into BaseDao: the put resolver turns a stat into a row and an insert or update query,
 * the get resolver rebuilds a stat from a cursor row, and the delete resolver targets one row by
 * id. All of them share the column-name constants in the companion object. Those constants also
 * feed createTableQuery and onUpgrade, so the schema and the mappings stay in step.
 */
package app.cache.stats

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import com.branera.core.model.stats.VideoStat
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import org.joda.time.DateTime
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getBoolean

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class VideoStatTable(storIOSQLite: StorIOSQLite) : BaseDao<VideoStat>(
        storIOSQLite,
        VideoStat::class.java,
        VideoStatPutResolver(),
        VideoStatGetResolver(),
        VideoStatDeleteResolver()
) {

    override val tableName get() = TABLE_NAME

    // Versions before 54 drop the old table and recreate it with the current schema
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // For example, oldVersion 53 drops and recreates the table, losing its rows, while
        // oldVersion 54 or higher leaves it untouched.
        if (oldVersion < 54) {
            // The drop has to run before the create, so the new table replaces the old one instead
            // of sitting beside its rows.
            db.execSQL(UPGRADE_TO_41)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * Every column named here is written in mapToContentValues and read back in mapFromCursor, so
     * adding or renaming one means changing all three places.
     */
    override fun createTableQuery(version: Int) = Schema.createTable()
            .tableName(TABLE_NAME)
            .column(ID_COL)
            .textColumn(EVENT_TYPE_COL)
            .textColumn(TIMESTAMP_COL)
            .intColumn(CHECKPOINT_COL)
            .textColumn(VIDEO_ID_COL)
            .intColumn(VIDEO_DURATION_COL)
            .intColumn(TIME_VIEWED_COL)
            .textColumn(PAGE_COL)
            .textColumn(USER_ID_COL)
            .textColumn(ORG_ID_COL)
            .booleanColumn(OFFLINE_COL)
            .booleanColumn(SYNCING_COL)
            .build()

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher")
    class VideoStatPutResolver : ContentValuesPutResolver<VideoStat>() {
        override fun mapToContentValues(videoStat: VideoStat): ContentValues {
            val row = ContentValues()

            row.put(ID_COL, videoStat.id)
            row.put(EVENT_TYPE_COL, videoStat.eventType)
            // The Joda DateTime is stored as its text form, which the get resolver parses back;
            // changing this format would make reads fall back to the current time.
            row.put(TIMESTAMP_COL, videoStat.timeStamp.toString())
            row.put(CHECKPOINT_COL, videoStat.checkPoint)
            row.put(VIDEO_ID_COL, videoStat.videoId)
            row.put(VIDEO_DURATION_COL, videoStat.videoDuration)
            row.put(TIME_VIEWED_COL, videoStat.timeViewed)
            row.put(PAGE_COL, videoStat.page)
            row.put(USER_ID_COL, videoStat.userId)
            row.put(ORG_ID_COL, videoStat.orgId)
            row.put(OFFLINE_COL, videoStat.offline)
            row.put(SYNCING_COL, videoStat.syncing)

            return row
        }

        // The insert query names only the table, and the column values come from
        // mapToContentValues.
        override fun mapToInsertQuery(videoStat: VideoStat) = InsertQuery.builder()
                .table(TABLE_NAME)
                .build()

        // Updates match rows by id, so a stat whose id is not yet stored updates nothing here.
        override fun mapToUpdateQuery(videoStat: VideoStat) = UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(videoStat.id)
                .build()
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher")
    class VideoStatGetResolver : DateTimeGetResolver<VideoStat>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): VideoStat {
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the
            // column, for example when a query projects only some columns.
            val id = cursor.getString(cursor.getColumnIndexOrThrow(ID_COL))
            val eventType = cursor.getString(cursor.getColumnIndexOrThrow(EVENT_TYPE_COL))

            // Falls back to the current time when the stored value can't be parsed
            val dateTimeValue = getString(cursor, TIMESTAMP_COL)
            val timestamp = parseDateTime(dateTimeValue) ?: DateTime.now()

            val checkPoint = getInt(cursor, CHECKPOINT_COL)
            val videoId = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_ID_COL))
            // Duration and time viewed are read as longs, although the schema declares them with
            // intColumn.
            val videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_DURATION_COL))
            val timeViewed = cursor.getLong(cursor.getColumnIndexOrThrow(TIME_VIEWED_COL))
            val page = cursor.getString(cursor.getColumnIndexOrThrow(PAGE_COL))
            val userId = cursor.getString(cursor.getColumnIndexOrThrow(USER_ID_COL))
            val orgId = cursor.getString(cursor.getColumnIndexOrThrow(ORG_ID_COL))
            val offline = getBoolean(cursor, OFFLINE_COL)
            val syncing = getBoolean(cursor, SYNCING_COL)

            // The arguments are positional, so their order must match the VideoStat constructor's
            // parameter order.
            return VideoStat(
                    id,
                    eventType,
                    timestamp,
                    checkPoint,
                    videoId,
                    videoDuration,
                    timeViewed,
                    page,
                    userId,
                    orgId,
                    offline,
                    syncing)
        }

    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher")
    class VideoStatDeleteResolver : LegacyDeleteResolver<VideoStat>() {

        /**
         * Deletes every row whose id equals the stat's id.
         */
        override fun mapToDeleteQuery(videoStat: VideoStat) = DeleteQuery
                .builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(videoStat.id)
                .build()
    }

    companion object {
        const val TABLE_NAME = "videoStats"
        const val ID_COL = "id"
        /**
         * The stored column is named "source" even though the constant says event type, and
         * existing rows depend on that name.
         */
        const val EVENT_TYPE_COL = "source"
        const val TIMESTAMP_COL = "timestamp"
        const val CHECKPOINT_COL = "checkpoint"
        const val VIDEO_ID_COL = "videoId"
        const val VIDEO_DURATION_COL = "videoDuration"
        const val TIME_VIEWED_COL = "timeViewed"
        const val PAGE_COL = "page"
        const val USER_ID_COL = "userId"
        const val ORG_ID_COL = "orgId"
        const val OFFLINE_COL = "offline"
        const val SYNCING_COL = "syncing"
        /**
         * Run by onUpgrade before the table is recreated.
         */
        const val UPGRADE_TO_41 = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
