/*
 * Maps LabVideo objects to and from rows of an SQLite table through StorIO. It uses the same
 * layout as the other lab tables: the companion object's column names feed the schema, the lookup
 * query and the put, get and delete resolvers handed to BaseTable. queryByAttachedId reads the
 * videos linked to one attached id, sorted by their stored order. onUpgrade rebuilds the table
 * from createTableQuery.
 */
package app.lab.db

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import com.branera.branera.model.ca.LabVideo
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getBoolean

class LabVideoTable(storIO: StorIOSQLite) : BaseTable<LabVideo>(
        storIO,
        LabVideo::class.java,
        LabVideoPutResolver(),
        LabVideoGetResolver(),
        LabVideoDeleteResolver()
) {
    override val tableName: String
        get() = TABLE_NAME

    companion object {
        const val TABLE_NAME = "LabVideos"
        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
        const val UPLOAD_FILE_NAME_COL = "uploadFileName"
        /**
         * The file size is kept in a text column and read back with getString, so it is a string
         * on both sides, not a number.
         */
        const val UPLOAD_FILE_SIZE_COL = "uploadFileSize"
        const val UPLOAD_CONTENT_TYPE_COL = "uploadContentType"
        const val ATTACHED_TYPE_COL = "attachedType"
        const val ATTACHED_ID_COL = "attachedId"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        /**
         * The column is named videoOrder. A column named order would need quoting in the orderBy
         * string built in queryByAttachedId, because ORDER is an SQL keyword.
         */
        const val ORDER_COL = "videoOrder"
        const val TRANSCRIPT_TEXT_URL_COL = "transcriptTextUrl"
        const val TRANSCRIPT_CAPTION_URL_COL = "transcriptCaptionUrl"
        const val TRANSCRIPT_PUBLISHED_COL = "transcriptPublished"
        const val VIEW_COL = "view"
        const val S3_KEY_COL = "s3Key"

        const val DROP_TABLE: String = "DROP TABLE IF EXISTS $TABLE_NAME"
    }

    // Tables from schema versions before 56 are dropped and recreated
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Recreating the table loses every stored video, so an upgrade from version 55 leaves it
        // empty. From version 56 or later no branch matches and nothing changes.
        when {
            oldVersion < 56 -> {
                sqLiteDatabase.execSQL(DROP_TABLE)
                sqLiteDatabase.execSQL(createTableQuery(newVersion))
            }
        }
    }

    override fun createTableQuery(version: Int): String {
        // The column list must stay in step with mapToContentValues and mapFromCursor, so a new
        // field needs an entry in all three places.
        return Schema.createTable()
                .tableName(TABLE_NAME)
                .primaryKey(ID_COL)
                .textColumn(NAME_COL)
                .textColumn(DESCRIPTION_COL)
                .textColumn(UPLOAD_FILE_NAME_COL)
                .textColumn(UPLOAD_FILE_SIZE_COL)
                .textColumn(UPLOAD_CONTENT_TYPE_COL)
                .textColumn(ATTACHED_TYPE_COL)
                .textColumn(ATTACHED_ID_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .intColumn(ORDER_COL)
                .textColumn(TRANSCRIPT_TEXT_URL_COL)
                .textColumn(TRANSCRIPT_CAPTION_URL_COL)
                .booleanColumn(TRANSCRIPT_PUBLISHED_COL)
                .textColumn(VIEW_COL)
                .textColumn(S3_KEY_COL)
                .build()
    }

    fun queryByAttachedId(attachedId: String?): List<LabVideo> {
        val videos = ArrayList<LabVideo>()
        // isNullOrBlank rejects null, "" and whitespace-only ids such as "  " and returns an empty
        // list without querying. Any other id is compared as text with the stored attachedId
        // column.
        if (!attachedId.isNullOrBlank()) {
            // Select the videos attached to the given id, in their display order
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where(ATTACHED_ID_COL + " = ?")
                    .whereArgs(attachedId)
                    .orderBy(ORDER_COL + " ASC")
                    .build()
            videos.addAll(query(query))
        }
        return videos
    }

    class LabVideoPutResolver : BasePutResolver<LabVideo>() {
        /**
         * The id is always written, and transcriptPublished falls back to false when null. Dates
         * are stored as their toString text, which parseDateTime in the get resolver must be able
         * to parse back.
         */
        override fun mapToContentValues(video: LabVideo): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ID_COL, video.id)
            putIfNotNull(contentValues, NAME_COL, video.name)
            putIfNotNull(contentValues, DESCRIPTION_COL, video.description)
            putIfNotNull(contentValues, UPLOAD_FILE_NAME_COL, video.uploadFileName)
            putIfNotNull(contentValues, UPLOAD_FILE_SIZE_COL, video.uploadFileSize)
            putIfNotNull(contentValues, UPLOAD_CONTENT_TYPE_COL, video.uploadContentType)
            putIfNotNull(contentValues, ATTACHED_ID_COL, video.attachedId)
            putIfNotNull(contentValues, ATTACHED_TYPE_COL, video.attachedType)
            putIfNotNull(contentValues, CREATED_AT_COL, video.createdAt?.toString())
            putIfNotNull(contentValues, UPDATED_AT_COL, video.updatedAt?.toString())
            putInteger(contentValues, ORDER_COL, video.order)
            putIfNotNull(contentValues, TRANSCRIPT_TEXT_URL_COL, video.transcriptTextUrl)
            putIfNotNull(contentValues, TRANSCRIPT_CAPTION_URL_COL, video.transcriptCaptionUrl)
            putBoolean(contentValues, TRANSCRIPT_PUBLISHED_COL, video.transcriptPublished ?: false)
            putIfNotNull(contentValues, VIEW_COL, video.view)
            putIfNotNull(contentValues, S3_KEY_COL, video.s3Key)
            return contentValues
        }

        /**
         * The insert names only the table, and all row contents, including the id, come from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(video: LabVideo): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * Update targets the single row whose id matches the video's id.
         */
        override fun mapToUpdateQuery(video: LabVideo): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(video.id)
                    .build()
        }
    }


    class LabVideoGetResolver : BaseGetResolver<LabVideo>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): LabVideo {
            // The first ten arguments are positional and must follow the LabVideo constructor's
            // parameter order. Several adjacent ones are all strings, so a swap would compile but
            // misplace data. The remaining arguments are named, so their order here is free.
            return LabVideo(
                    getInt(cursor, ID_COL),
                    getString(cursor, NAME_COL),
                    getString(cursor, DESCRIPTION_COL),
                    getString(cursor, UPLOAD_FILE_NAME_COL),
                    getString(cursor, UPLOAD_FILE_SIZE_COL),
                    getString(cursor, UPLOAD_CONTENT_TYPE_COL),
                    getString(cursor, ATTACHED_TYPE_COL),
                    getString(cursor, ATTACHED_ID_COL),
                    parseDateTime(getString(cursor, CREATED_AT_COL)),
                    parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    order = getInt(cursor, ORDER_COL),
                    transcriptTextUrl = getString(cursor, TRANSCRIPT_TEXT_URL_COL),
                    transcriptCaptionUrl = getString(cursor, TRANSCRIPT_CAPTION_URL_COL),
                    transcriptPublished = getBoolean(cursor, TRANSCRIPT_PUBLISHED_COL),
                    view = getString(cursor, VIEW_COL),
                    s3Key = getString(cursor, S3_KEY_COL)
            )
        }
    }

    class LabVideoDeleteResolver : BaseDeleteResolver<LabVideo>() {
        /**
         * Only the row with the same id is removed, and other videos sharing its attachedId stay.
         */
        override fun mapToDeleteQuery(video: LabVideo): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(video.id)
                    .build()
        }
    }
}
