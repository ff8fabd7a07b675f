/*
 * Stores community messages in the communityMessages SQLite table through StorIO, mapping
 * CommunityMessage objects to rows and back. The table class declares the schema and the upgrade
 * rule, and offers two lookups: one for a thread's messages that have not been deleted, and one by
 * id. Nested put, get and delete resolvers passed to BaseTable do the conversions. Updates and
 * deletes match the integer id primary key. deletedAt acts as a separate soft-delete marker, and
 * only the thread lookup filters on it.
 */
package app.community.db

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getInt
import app.storage.tables.getNullableInt
import app.storage.tables.getString
import com.branera.branera.model.community.CommunityMessage
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class CommunityMessageTable(storIOSQLite: StorIOSQLite) : BaseTable<CommunityMessage>(
        storIOSQLite,
        CommunityMessage::class.java,
        CommunityMessagePutResolver(),
        CommunityMessageGetResolver(),
        CommunityMessageDeleteResolver()) {

    /**
     * Several constants differ from the SQL names they hold; for example, CREATED_BY_MEMBER_ID_COL
     * holds the column name createdBy. The strings, not the constant names, are what stored
     * databases contain.
     */
    companion object {
        const val TABLE_NAME = "communityMessages"
        const val ID_COL = "id"
        const val THREAD_ID_COL = "threadId"
        const val CREATED_BY_MEMBER_ID_COL = "createdBy"
        const val LAST_EDITED_BY_COL = "lastEditedByMemberId"
        const val TEXT_COL = "textMessage"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
    }

    override val tableName: String = TABLE_NAME

    /**
     * An upgrade from version 20 drops all cached messages and rebuilds the table for
     * currentVersion. From 21 onward, the existing rows and layout are kept.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, currentVersion: Int) {
        // Databases older than version 21 get this table recreated from scratch
        if (oldVersion < 21) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(currentVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .intPrimaryKey(ID_COL)
                .intColumn(THREAD_ID_COL)
                .intColumn(CREATED_BY_MEMBER_ID_COL)
                .textColumn(TEXT_COL)
                .intColumn(LAST_EDITED_BY_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .build()
    }

    /**
     * A null id gives an empty list without querying. Rows with any deletedAt value are excluded,
     * so soft-deleted messages never appear. Results are sorted ascending on the createdAt text,
     * which puts the oldest first as long as the stored strings sort chronologically.
     */
    fun findMessagesByThreadId(id: Int?): List<CommunityMessage> {
        return if (id != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$THREAD_ID_COL  = ?  AND   $DELETED_AT_COL IS NULL")
                    .whereArgs(id)
                    .orderBy("$CREATED_AT_COL ASC")
                    .build()
            return query(query)
        } else {
            emptyList()
        }
    }

    /**
     * Unlike findMessagesByThreadId, this lookup does not check deletedAt, so a soft-deleted
     * message is still returned. A null id returns null without a query.
     */
    fun findMessageById(id: Int?): CommunityMessage? {
        return if (id != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(id)
                    .limit(1)
                    .build()
            val members = query(query)
            members.firstOrNull()
        } else {
            null
        }
    }

    class CommunityMessagePutResolver : BasePutResolver<CommunityMessage>() {

        /**
         * Timestamps are stored as toString text and parsed back by the get resolver; the nullable
         * lastEditedByMemberId goes through putInteger like the other integer fields.
         */
        override fun mapToContentValues(obj: CommunityMessage): ContentValues {
            val content = ContentValues()
            putInteger(content, ID_COL, obj.id)
            putInteger(content, THREAD_ID_COL, obj.threadId)
            putInteger(content, CREATED_BY_MEMBER_ID_COL, obj.createdByMemberId)
            putIfNotNull(content, TEXT_COL, obj.text)
            putInteger(content, LAST_EDITED_BY_COL, obj.lastEditedByMemberId)
            putIfNotNull(content, CREATED_AT_COL, obj.createdAt?.toString())
            putIfNotNull(content, UPDATED_AT_COL, obj.updatedAt?.toString())
            // Using ContentValues.put directly means a null deletedAt still adds the key, so an
            // update writes NULL and restores a soft-deleted message.
            content.put(DELETED_AT_COL, obj.deletedAt?.toString())
            return content
        }

        override fun mapToInsertQuery(obj: CommunityMessage): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * Updates match the integer id primary key, the same key the delete resolver uses.
         */
        override fun mapToUpdateQuery(obj: CommunityMessage): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }
    }

    class CommunityMessageGetResolver : BaseGetResolver<CommunityMessage>() {

        /**
         * lastEditedByMemberId is the only integer read through getNullableInt; the other integer
         * columns use getInt.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CommunityMessage {
            return CommunityMessage(
                    id = getInt(cursor, ID_COL),
                    threadId = getInt(cursor, THREAD_ID_COL),
                    createdByMemberId = getInt(cursor, CREATED_BY_MEMBER_ID_COL),
                    text = getString(cursor, TEXT_COL),
                    lastEditedByMemberId  = getNullableInt(cursor, LAST_EDITED_BY_COL),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL))
            )
        }
    }

    class CommunityMessageDeleteResolver : DefaultDeleteResolver<CommunityMessage>() {

        /**
         * Removes the row by id instead of setting deletedAt, so afterwards the message is absent
         * from both lookups.
         */
        override fun mapToDeleteQuery(obj: CommunityMessage): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }
    }
}
