/*
 * Persists video viewing statistics in a SQLCipher database through StorIO, with one resolver that
 * reads rows into VideoStat, one that writes VideoStat into rows, and one that deletes by id. The
 * table class builds the schema, rebuilds it on upgrade, and offers a two-step sync hand-off.
 * takeUnsynced flags pending rows as syncing and returns them, and clearSyncing puts every row
 * back into the non-syncing state. The column constants are shared by the schema, the queries and
 * the resolvers, so renaming one changes all three.
 */
package app.video.stats

import android.content.ContentValues
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.RawQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import com.branera.core.model.stats.VideoStat
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import org.joda.time.DateTime
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getLong
import app.storage.tables.getBoolean

/**
 * Each resolver is created once, when the table is constructed, and is handed to BaseTable
 * together with the model class.
 */
class VideoStatTable(storIOSQLite: StorIOSQLite) : BaseTable<VideoStat>(storIOSQLite,
                                                       VideoStat::class.java,
                                                       VideoStatPutResolver(),
                                                       VideoStatGetResolver(),
                                                       VideoStatDeleteResolver()) {

    companion object {
        const val TABLE_NAME = "videoStats"
        const val ID_COL = "id"
        /**
         * The event type is stored under the column name source, so raw SQL against this table
         * must use that name.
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
         * Drops the whole table, and onUpgrade runs it for any old version below 54, so every
         * stored stat, synced or not, is lost on that upgrade.
         */
        const val UPGRADE_TO_41 = "DROP TABLE IF EXISTS $TABLE_NAME"
    }

    override val tableName: String = TABLE_NAME

    /**
     * For an old version below 54 the table is dropped and then recreated from the current schema,
     * in that order, so the create never meets an existing table. From 54 upward nothing changes.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 54) {
            db.execSQL(UPGRADE_TO_41)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The timestamp is a text column holding DateTime.toString output. Offline and syncing are
     * boolean columns, and takeUnsynced compares syncing against 0.
     */
    override fun createTableQuery(appVersion: Int): String = Schema.table()
            .tableName(TABLE_NAME)
            .primaryKey(ID_COL)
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

    // Loads the stats that are not being synced yet and stores them back flagged as syncing.
    fun takeUnsynced() : List<VideoStat> {
        // Selects only rows whose syncing flag equals 0, so rows flagged by an earlier call are
        // skipped until clearSyncing resets them.
        val query = Query.builder()
                .table(TABLE_NAME)
                .apply {
                  where("$SYNCING_COL = ?")
                  whereArgs(0)
                }
                .build()

        val result = query(query)
        result.forEach {
            it.syncing = true
        }
        // Writes the flipped flags back through the put resolver, whose update matches rows by id,
        // so a second call before clearSyncing skips these stats. The returned objects already
        // carry syncing = true.
        this.insertAll(result)
        return result
    }

    /**
     * Resets the flag on every row, not only those taken by takeUnsynced, and deletes nothing. Any
     * row still present is handed out again by the next takeUnsynced.
     */
    fun clearSyncing() {
        val rawQuery = RawQuery.builder()
                .query("UPDATE $TABLE_NAME SET $SYNCING_COL = 0")
                .build()
        // Runs as one raw statement, bypassing the resolvers, so no VideoStat objects are loaded
        // or written.
        storIOSQLite().lowLevel().executeSQL(rawQuery)
    }

    class VideoStatGetResolver : BaseGetResolver<VideoStat>() {
        /**
         * Some columns have fallbacks. When parseDateTime yields null, the timestamp becomes the
         * current time. Checkpoint, duration and time viewed fall back to 0, and both flags fall
         * back to false. The plain getString columns use getColumnIndexOrThrow, which throws if
         * the column is absent from the cursor.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): VideoStat {
            return VideoStat(
                    id = cursor.getString(cursor.getColumnIndexOrThrow(ID_COL)),
                    eventType = cursor.getString(cursor.getColumnIndexOrThrow(EVENT_TYPE_COL)),
                    timeStamp = parseDateTime(getString(cursor, TIMESTAMP_COL)) ?: DateTime.now(),
                    checkPoint = getInt(cursor, CHECKPOINT_COL, 0),
                    videoId = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_ID_COL)),
                    videoDuration = getLong(cursor, VIDEO_DURATION_COL) ?: 0,
                    timeViewed = getLong(cursor, TIME_VIEWED_COL) ?: 0,
                    page = cursor.getString(cursor.getColumnIndexOrThrow(PAGE_COL)),
                    userId = cursor.getString(cursor.getColumnIndexOrThrow(USER_ID_COL)),
                    orgId = cursor.getString(cursor.getColumnIndexOrThrow(ORG_ID_COL)),
                    offline = getBoolean(cursor, OFFLINE_COL, false),
                    syncing = getBoolean(cursor, SYNCING_COL, false))
        }
    }

    class VideoStatPutResolver : BasePutResolver<VideoStat>() {
        override fun mapToContentValues(videoStat: VideoStat): ContentValues {
            return ContentValues().apply {
                put(ID_COL, videoStat.id)
                put(EVENT_TYPE_COL, videoStat.eventType)
                // Stored as text that the get resolver parses back. A value that fails to parse on
                // read is replaced by the time of reading.
                put(TIMESTAMP_COL, videoStat.timeStamp.toString())
                put(CHECKPOINT_COL, videoStat.checkPoint)
                put(VIDEO_ID_COL, videoStat.videoId)
                put(VIDEO_DURATION_COL, videoStat.videoDuration)
                put(TIME_VIEWED_COL, videoStat.timeViewed)
                put(PAGE_COL, videoStat.page)
                put(USER_ID_COL, videoStat.userId)
                put(ORG_ID_COL, videoStat.orgId)
                put(OFFLINE_COL, videoStat.offline)
                put(SYNCING_COL, videoStat.syncing)
            }
        }

        override fun mapToInsertQuery(obj: VideoStat): InsertQuery {
            // Names only the table, so every column value comes from mapToContentValues.
            return InsertQuery.builder().table(TABLE_NAME).build()
        }

        override fun mapToUpdateQuery(videoStat: VideoStat): UpdateQuery {
            // Targets the single row whose id equals the object's id, which is how takeUnsynced's
            // write-back changes existing rows.
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(videoStat.id)
                    .build()
        }
    }

    class VideoStatDeleteResolver : BaseDeleteResolver<VideoStat>() {
        override fun mapToDeleteQuery(videoStat: VideoStat): DeleteQuery {
            // Deletes by id only, so an object whose id has no row affects nothing.
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(videoStat.id)
                    .build()
        }
    }
}
