/*
 * Maps CommunityThread objects to and from rows of an SQLCipher table through StorIO. BaseTable
 * receives a put resolver, a cursor resolver and a delete resolver, and the companion's column
 * names link the schema, the queries and these mappers. Writes go through BasePutResolver helpers
 * for most fields, while id and deletedAt are put into ContentValues directly. findThreadById
 * matches on id alone and does not look at deletedAt.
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
import com.branera.branera.model.community.CommunityThread
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

/**
 * The mapper instances given to BaseTable set how each put, get and delete of a CommunityThread is
 * carried out on this table.
 */
class CommunityThreadTable(storIOSQLite: StorIOSQLite) : BaseTable<CommunityThread>(
            storIOSQLite,
            CommunityThread::class.java,
            ThreadContentValuesMapper(),
            ThreadCursorMapper(),
            ThreadDeleteMapper()
    ) {

    override val tableName: String = TABLE_NAME

    /**
     * Upgrading from any version below 28 drops the table and rebuilds it empty, so stored threads
     * are lost. For example, 27 to 28 rebuilds it, while 28 to 29 does nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 28) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not used. Ids, counts and member references are integer columns,
     * while text fields and the three timestamps are text.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.newTable()
                .tableName(TABLE_NAME)
                .primaryKey(ID_COL)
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

    /**
     * Get a thread by its ID.
     *
     * @param id    the thread id to query.
     * @return      the queried thread if any, null otherwise.
     */
    fun findThreadById(id: Int?): CommunityThread? {
        // A null id short-circuits to null without touching the database.
        if (id == null) return null
        // There is no deletedAt condition here, so a thread with a deletion time is still
        // returned. Callers must check deletedAt themselves if that matters to them.
        return queryList(
                Query.builder()
                        .table(TABLE_NAME)
                        .where("$ID_COL = ?")
                        .whereArgs(id)
                        .limit(1)
                        .build())
                .firstOrNull()
    }

    /**
     * These names are shared by the schema, findThreadById and every mapper, so a change must
     * reach all of them.
     */
    companion object {
        const val TABLE_NAME = "communityThreads"
        const val ID_COL = "id"
        const val COMMUNITY_GROUP_ID_COL = "communityGroupId"
        const val CREATED_BY_COL = "createdBy"
        const val THREAD_TYPE_ID_COL = "threadTypeId"
        const val HEADER_COL = "header"
        const val DESCRIPTION_COL = "description"
        const val LAST_EDITED_BY_COL = "lastEditedBy"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val MESSAGE_COUNT_COL = "messageCount"
    }

    /**
     * Extends BasePutResolver so that its putInteger and putIfNotNull helpers are available
     * alongside plain ContentValues.put.
     */
    class ThreadContentValuesMapper : BasePutResolver<CommunityThread>() {
        override fun mapToContentValues(obj: CommunityThread): ContentValues {
            return ContentValues().also { values ->
                values.put(ID_COL, obj.id)
                // The integer fields go through putInteger, while header, description, createdAt
                // and updatedAt go through putIfNotNull.
                putInteger(values, COMMUNITY_GROUP_ID_COL, obj.communityGroupId)
                putInteger(values, CREATED_BY_COL, obj.createdByMemberId)
                putInteger(values, THREAD_TYPE_ID_COL, obj.threadTypeId)
                putIfNotNull(values, HEADER_COL, obj.header)
                putIfNotNull(values, DESCRIPTION_COL, obj.description)
                putInteger(values, LAST_EDITED_BY_COL, obj.lastEditedByMemberId)
                putInteger(values, MESSAGE_COUNT_COL, obj.messageCount)
                putIfNotNull(values, CREATED_AT_COL, obj.createdAt?.toString())
                putIfNotNull(values, UPDATED_AT_COL, obj.updatedAt?.toString())
                // deletedAt uses plain ContentValues.put, so a null value is written as SQL NULL
                // and clears any earlier deletion time on update.
                values.put(DELETED_AT_COL, obj.deletedAt?.toString())
            }
        }

        /**
         * The insert names only the table, and the row values come from mapToContentValues.
         */
        override fun mapToInsertQuery(obj: CommunityThread): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * The update is keyed on id alone, so only the thread with that id is changed.
         */
        override fun mapToUpdateQuery(obj: CommunityThread): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }
    }

    class ThreadCursorMapper : BaseGetResolver<CommunityThread>() {
        /**
         * lastEditedBy is read with getNullableInt, unlike the other integer columns, because
         * CommunityThread takes a nullable value for it. The timestamps are parsed back from the
         * text that mapToContentValues stored.
         */
        override fun mapFromCursor(db: StorIOSQLite, cursor: Cursor): CommunityThread {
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
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)))
        }
    }

    /**
     * The delete removes the row by id rather than setting deletedAt, so the thread is gone from
     * every query afterwards.
     */
    class ThreadDeleteMapper : DefaultDeleteResolver<CommunityThread>() {
        override fun mapToDeleteQuery(obj: CommunityThread): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(obj.id)
                    .build()
        }
    }
}
