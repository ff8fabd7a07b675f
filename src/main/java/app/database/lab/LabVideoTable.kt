/*
 * Stores LabVideo models in one SQLite table through StorIO. Table and column names sit in the
 * companion, and createTableQuery builds the schema from them. Three nested resolvers handed to
 * BaseDao translate between model and row: the put resolver fills ContentValues and supplies an
 * insert query and an update query keyed on id. The get resolver rebuilds a model from a cursor by
 * column name, and the delete resolver removes rows by id. Adding a field means touching the
 * companion, the schema builder and both mapping directions together.
 */
package app.database.lab

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import com.branera.branera.model.ca.LabVideo
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getBoolean

/**
 * Each nested resolver targets TABLE_NAME and identifies a row only by the id column.
 */
@Deprecated("Replaced with db2 Daos that use SqlCipher")
class LabVideoTable(storIO: StorIOSQLite) : BaseDao<LabVideo>(storIO, LabVideo::class.java, LabVideoPutResolver(), LabVideoGetResolver(), LabVideoDeleteResolver()) {
    companion object {
        const val TABLE_NAME = "LabVideos"
        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
        const val UPLOAD_FILE_NAME_COL = "uploadFileName"
        /**
         * The file size is kept as text in both the schema and the model, so no numeric conversion
         * happens on either side.
         */
        const val UPLOAD_FILE_SIZE_COL = "uploadFileSize"
        const val UPLOAD_CONTENT_TYPE_COL = "uploadContentType"
        /**
         * attachedId and attachedType are both plain text and are written and read as an
         * independent pair; nothing here checks that they agree.
         */
        const val ATTACHED_ID_COL = "attachedId"
        const val ATTACHED_TYPE_COL = "attachedType"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        /**
         * The model property is order, but the column is videoOrder, so the put and get mappings
         * translate between the two names.
         */
        const val ORDER_COL = "videoOrder"
        const val TRANSCRIPT_TEXT_URL_COL = "transcriptTextUrl"
        const val TRANSCRIPT_CAPTION_URL_COL = "transcriptCaptionUrl"
        const val TRANSCRIPT_PUBLISHED_COL = "transcriptPublished"
        const val VIEW_COL = "view"
        const val S3_KEY_COL = "s3Key"

        const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
    }

    override val tableName = TABLE_NAME

    /**
     * Column order differs from the companion and the put mapping, which is harmless because every
     * access is by name. videoOrder is the only integer column besides the primary key, and
     * transcriptPublished is the only boolean.
     */
    override fun createTableQuery(startingVersion: Int): String =
            Schema.table()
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

    /**
     * Resets only databases older than version 56. An upgrade from 40 to 60 loses every stored
     * video row, while one from 56 to 60 keeps the table and its data.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Tables from before version 56 are dropped and recreated
        if (oldVersion < 56) {
            db.execSQL(DROP_TABLE)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class LabVideoPutResolver : ContentValuesPutResolver<LabVideo>() {
        override fun mapToContentValues(item: LabVideo): ContentValues {
            val contentValues = ContentValues()
            // The id goes straight into ContentValues, while the other fields pass through the
            // base resolver's helpers.
            contentValues.put(ID_COL, item.id)
            putString(contentValues, NAME_COL, item.name)
            putString(contentValues, DESCRIPTION_COL, item.description)
            putString(contentValues, UPLOAD_FILE_NAME_COL, item.uploadFileName)
            putString(contentValues, UPLOAD_FILE_SIZE_COL, item.uploadFileSize)
            putString(contentValues, UPLOAD_CONTENT_TYPE_COL, item.uploadContentType)
            putString(contentValues, ATTACHED_ID_COL, item.attachedId)
            putString(contentValues, ATTACHED_TYPE_COL, item.attachedType)
            putString(contentValues, CREATED_AT_COL, item.createdAt?.toString())
            putString(contentValues, UPDATED_AT_COL, item.updatedAt?.toString())
            putInteger(contentValues, ORDER_COL, item.order)
            putString(contentValues, TRANSCRIPT_TEXT_URL_COL, item.transcriptTextUrl)
            putString(contentValues, TRANSCRIPT_CAPTION_URL_COL, item.transcriptCaptionUrl)
            // A null transcriptPublished is written as false, so rows read back carry a definite
            // flag.
            putBoolean(contentValues, TRANSCRIPT_PUBLISHED_COL, item.transcriptPublished
                    ?: false)
            putString(contentValues, VIEW_COL, item.view)
            putString(contentValues, S3_KEY_COL, item.s3Key)
            return contentValues
        }

        /**
         * Only the table is named; the row's values, the id included, come from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(item: LabVideo): InsertQuery {
            val insertBuilder = InsertQuery.builder().table(TABLE_NAME)
            return insertBuilder.build()
        }

        /**
         * Matches the single row whose id equals the model's id; a model with no stored row
         * updates nothing.
         */
        override fun mapToUpdateQuery(item: LabVideo): UpdateQuery {
            val updateBuilder = UpdateQuery.builder().table(TABLE_NAME)
            updateBuilder.where("$ID_COL = ?")
            updateBuilder.whereArgs(item.id)
            return updateBuilder.build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class LabVideoGetResolver : DateTimeGetResolver<LabVideo>() {

        /**
         * The timestamps come back through parseDateTime, which must accept the toString() text
         * the put mapping wrote; order is read from the videoOrder column.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): LabVideo =
                LabVideo(
                        id = getInt(cursor, ID_COL),
                        name = getString(cursor, NAME_COL),
                        description = getString(cursor, DESCRIPTION_COL),
                        uploadFileName = getString(cursor, UPLOAD_FILE_NAME_COL),
                        uploadFileSize = getString(cursor, UPLOAD_FILE_SIZE_COL),
                        uploadContentType = getString(cursor, UPLOAD_CONTENT_TYPE_COL),
                        attachedType = getString(cursor, ATTACHED_TYPE_COL),
                        attachedId = getString(cursor, ATTACHED_ID_COL),
                        createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                        updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                        order = getInt(cursor, ORDER_COL),
                        transcriptTextUrl = getString(cursor, TRANSCRIPT_TEXT_URL_COL),
                        transcriptCaptionUrl = getString(cursor, TRANSCRIPT_CAPTION_URL_COL),
                        transcriptPublished = getBoolean(cursor, TRANSCRIPT_PUBLISHED_COL),
                        view = getString(cursor, VIEW_COL),
                        s3Key = getString(cursor, S3_KEY_COL)
                )
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class LabVideoDeleteResolver : LegacyDeleteResolver<LabVideo>() {
        /**
         * Deletes the row selected by id alone; the model's other fields play no part.
         */
        override fun mapToDeleteQuery(item: LabVideo): DeleteQuery {
            val deleteQueryBuilder = DeleteQuery.builder().table(TABLE_NAME)
            deleteQueryBuilder.where("$ID_COL = ?")
            deleteQueryBuilder.whereArgs(item.id)
            return deleteQueryBuilder.build()
        }
    }
}
