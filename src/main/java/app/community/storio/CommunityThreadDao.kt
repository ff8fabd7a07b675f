/*
 * Maps CommunityThread objects to and from the communityThreads SQLite table through StorIO,
 * passing BaseDao a put, a get and a delete resolver that all use the companion's column names.
 * Writes turn a thread into ContentValues, reads rebuild it from a cursor, and both update and
 * delete locate the row by id. Timestamps are written as toString text and restored by
 * parseDateTime. The table is rebuilt from scratch when onUpgrade finds an older schema.
 */
package app.community.storio

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.tables.getInt
import app.storage.tables.getNullableInt
import app.storage.tables.getString
import com.branera.branera.model.community.CommunityThread
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import kotlin.DeprecationLevel.WARNING

@Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
class CommunityThreadDao(storIOSQLite: StorIOSQLite) :
    BaseDao<CommunityThread>(
        storIOSQLite,
        CommunityThread::class.java,
        CommunityThreadPutResolver(),
        CommunityThreadGetResolver(),
        CommunityThreadDeleteResolver()
    ) {

    override val tableName: String = TABLE_NAME

    /**
     * The threshold here is 28, higher than for messages and subscriptions. Any database below
     * version 28 has this table dropped and recreated, and its rows are lost. For example, 25 to
     * 28 rebuilds it, while 28 to 29 does not.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 28) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * Eleven columns; the put resolver writes each one and the get resolver reads each one under
     * the same constant.
     */
    override fun createTableQuery(version: Int): String {
        return Schema
            .table()
            .tableName(TABLE_NAME)
            .column(ID_COL)
            .intColumn(COMMUNITY_GROUP_ID_COL)
            .intColumn(CREATED_BY_COL)
            .intColumn(THREAD_TYPE_ID_COL)
            .textColumn(HEADER_COL)
            .intColumn(MESSAGE_COUNT_COL)
            .textColumn(DESCRIPTION_COL)
            .intColumn(LAST_EDITED_BY_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(UPDATED_AT_COL)
            .textColumn(DELETED_AT_COL)
            .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
    class CommunityThreadPutResolver : ContentValuesPutResolver<CommunityThread>() {
        override fun mapToContentValues(communityThread: CommunityThread): ContentValues {
            val contentValues = ContentValues()

            contentValues.put(ID_COL, communityThread.id)
            putInteger(contentValues, COMMUNITY_GROUP_ID_COL, communityThread.communityGroupId)
            putInteger(contentValues, CREATED_BY_COL, communityThread.createdByMemberId)
            putInteger(contentValues, THREAD_TYPE_ID_COL, communityThread.threadTypeId)
            putString(contentValues, HEADER_COL, communityThread.header)
            putString(contentValues, DESCRIPTION_COL, communityThread.description)
            putInteger(contentValues, LAST_EDITED_BY_COL, communityThread.lastEditedByMemberId)
            // messageCount is stored as its own column. The count read back is whatever was last
            // written, not a tally of rows in the messages table.
            putInteger(contentValues, MESSAGE_COUNT_COL, communityThread.messageCount)
            putString(contentValues, CREATED_AT_COL, communityThread.createdAt?.toString())
            putString(contentValues, UPDATED_AT_COL, communityThread.updatedAt?.toString())
            // A plain put stores SQL NULL when the thread has no deletedAt.
            contentValues.put(DELETED_AT_COL, communityThread.deletedAt?.toString())

            return contentValues
        }

        /**
         * Only the table is named; every column value, including id, comes from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(communityThread: CommunityThread): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        /**
         * This targets the row with the thread's id, so editing header or messageCount and putting
         * again changes that row in place.
         */
        override fun mapToUpdateQuery(communityThread: CommunityThread): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(communityThread.id)
                .build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
    class CommunityThreadGetResolver : DateTimeGetResolver<CommunityThread>() {
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): CommunityThread {
            // lastEditedByMemberId is the only column read as nullable; the ids, threadTypeId and
            // messageCount use getInt. The three timestamp strings go through parseDateTime.
            return CommunityThread(
                id = getInt(cursor, ID_COL),
                communityGroupId = getInt(cursor, COMMUNITY_GROUP_ID_COL),
                createdByMemberId = getInt(cursor, CREATED_BY_COL),
                threadTypeId = getInt(cursor, THREAD_TYPE_ID_COL),
                header = getString(cursor, HEADER_COL),
                description = getString(cursor, DESCRIPTION_COL),
                messageCount = getInt(cursor, MESSAGE_COUNT_COL),
                lastEditedByMemberId = getNullableInt(cursor, LAST_EDITED_BY_COL),
                createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL))
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
    class CommunityThreadDeleteResolver : DefaultDeleteResolver<CommunityThread>() {
        /**
         * Deletion matches on id only; rows in communityMessages are not touched here.
         */
        override fun mapToDeleteQuery(communityThread: CommunityThread): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(communityThread.id)
                .build()
        }
    }

    /**
     * Some column strings differ from their constant names: CREATED_BY_COL is createdBy, and
     * LAST_EDITED_BY_COL is lastEditedBy, unlike the lastEditedByMemberId column in the messages
     * table. Renaming one reaches existing installs only after a higher onUpgrade threshold.
     */
    companion object {
        const val TABLE_NAME = "communityThreads"

        const val ID_COL = "id"
        const val COMMUNITY_GROUP_ID_COL = "communityGroupId"
        const val CREATED_BY_COL = "createdBy"
        const val THREAD_TYPE_ID_COL = "threadTypeId"
        const val HEADER_COL = "header"
        const val DESCRIPTION_COL = "description"
        const val MESSAGE_COUNT_COL = "messageCount"
        const val LAST_EDITED_BY_COL = "lastEditedBy"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
    }
}
