/*
 * Maps CommunityMessage objects to and from rows of the communityMessages SQLite table through
 * StorIO, handing BaseDao one resolver each for put, get and delete. The put resolver flattens a
 * message into ContentValues, and the get resolver rebuilds it from a cursor. Update and delete
 * both pick the row by its id column. Timestamps travel as text: they are written with toString
 * and read back through parseDateTime, so the two formats must stay compatible. onUpgrade,
 * createTableQuery and the resolvers all use the companion's column names, so the schema and the
 * mappers must change together.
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
import com.branera.branera.model.community.CommunityMessage
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import kotlin.DeprecationLevel.WARNING

@Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
class CommunityMessageDao(storIOSQLite: StorIOSQLite) :
    BaseDao<CommunityMessage>(
        storIOSQLite,
        CommunityMessage::class.java,
        CommunityMessagePutResolver(),
        CommunityMessageGetResolver(),
        CommunityMessageDeleteResolver()
    ) {

    override val tableName: String = TABLE_NAME

    /**
     * Any database older than version 21 loses its message rows, because the table is dropped and
     * rebuilt from createTableQuery. For example, upgrading from 18 to 30 recreates the table,
     * while 21 to 30 leaves it untouched. A later schema change needs a higher threshold to reach
     * installs that are already past 21.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 21) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        // Column names come from the companion, the same ones the resolvers read and write, so a
        // column added here must also be mapped in both resolvers.
        return Schema
            .table()
            .tableName(TABLE_NAME)
            .column(ID_COL)
            .intColumn(THREAD_ID_COL)
            .intColumn(CREATED_BY_MEMBER_ID_COL)
            .textColumn(TEXT_COL)
            .intColumn(LAST_EDITED_BY_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(UPDATED_AT_COL)
            .textColumn(DELETED_AT_COL)
            .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
    class CommunityMessagePutResolver : ContentValuesPutResolver<CommunityMessage>() {
        override fun mapToContentValues(communityMessage: CommunityMessage): ContentValues {
            val contentValues = ContentValues()

            putInteger(contentValues, ID_COL, communityMessage.id)
            putInteger(contentValues, THREAD_ID_COL, communityMessage.threadId)
            putInteger(contentValues, CREATED_BY_MEMBER_ID_COL, communityMessage.createdByMemberId)
            putString(contentValues, TEXT_COL, communityMessage.text)
            putInteger(contentValues, LAST_EDITED_BY_COL, communityMessage.lastEditedByMemberId)
            putString(contentValues, CREATED_AT_COL, communityMessage.createdAt?.toString())
            putString(contentValues, UPDATED_AT_COL, communityMessage.updatedAt?.toString())
            // This is written with ContentValues.put directly, so a message without deletedAt
            // stores SQL NULL in the column.
            contentValues.put(DELETED_AT_COL, communityMessage.deletedAt?.toString())

            return contentValues
        }

        /**
         * Only the table is named; the inserted values, id included, are whatever
         * mapToContentValues produced.
         */
        override fun mapToInsertQuery(communityMessage: CommunityMessage): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        /**
         * This matches the single row whose id equals the message id; id is the only key used for
         * updates.
         */
        override fun mapToUpdateQuery(communityMessage: CommunityMessage): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(communityMessage.id)
                .build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
    class CommunityMessageGetResolver : DateTimeGetResolver<CommunityMessage>() {
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): CommunityMessage {
            // Only lastEditedByMemberId is read as nullable; the other integer columns go through
            // getInt. Each timestamp string is handed to parseDateTime.
            return CommunityMessage(
                id = getInt(cursor, ID_COL),
                threadId = getInt(cursor, THREAD_ID_COL),
                createdByMemberId = getInt(cursor, CREATED_BY_MEMBER_ID_COL),
                text = getString(cursor, TEXT_COL),
                lastEditedByMemberId = getNullableInt(cursor, LAST_EDITED_BY_COL),
                createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL))
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", level = WARNING)
    class CommunityMessageDeleteResolver : DefaultDeleteResolver<CommunityMessage>() {
        /**
         * Deletion uses id alone, so every row sharing that id is removed.
         */
        override fun mapToDeleteQuery(communityMessage: CommunityMessage): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(communityMessage.id)
                .build()
        }
    }

    /**
     * Constant names and stored column names differ in places: CREATED_BY_MEMBER_ID_COL is stored
     * as createdBy and TEXT_COL as textMessage. Editing these strings renames the columns only for
     * tables created afterwards, not for existing ones.
     */
    companion object {
        const val TABLE_NAME = "communityMessages"

        const val ID_COL = "id"
        const val THREAD_ID_COL = "threadId"
        const val CREATED_BY_MEMBER_ID_COL = "createdBy"
        const val TEXT_COL = "textMessage"
        const val LAST_EDITED_BY_COL = "lastEditedByMemberId"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
    }
}
