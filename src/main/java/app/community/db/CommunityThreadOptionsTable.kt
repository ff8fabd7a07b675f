/*
 * Stores CommunityThreadOptions objects in a SQLite table through StorIO resolvers. The put
 * resolver turns an object into column values and an update keyed by id. The get resolver rebuilds
 * an object from a cursor row, and the delete resolver removes a row by id. The table-level
 * helpers find or delete rows by thread id instead. The schema, the resolvers and the queries all
 * share the column-name constants in the companion object.
 */
package app.community.db

import android.content.ContentValues
import app.storage.storio.Schema
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getBoolean
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.community.CommunityThreadOptions
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class CommunityThreadOptionsTable(storIOSQLite: StorIOSQLite) : BaseTable<CommunityThreadOptions>(storIOSQLite, CommunityThreadOptions::class.java, CommunityThreadOptionsPutResolver(), CommunityThreadOptionsGetResolver(), CommunityThreadOptionsDeleteResolver()) {

    /**
     * An upgrade from a version below 23 (for example 22 to 24) takes the branch and discards
     * every stored row. From 23 upward nothing happens, so a later column change needs its own
     * version check here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Tables from before version 23 are dropped and recreated
        if (oldVersion < 23) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            // createTableQuery does not read its version argument, so the recreated table always
            // gets the current column set.
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override val tableName: String = TABLE_NAME

    /**
     * The statement is built from the same constants the resolvers read and write, so renaming a
     * constant changes the schema and the mapping together. Existing tables keep the old name
     * until a drop and recreate happens.
     */
    override fun createTableQuery(version: Int): String {
        return Schema
                .table()
                .tableName(TABLE_NAME)
                .column(ID_COL)
                .intColumn(THREAD_ID_COL)
                .booleanColumn(VISIBLE_COL)
                .booleanColumn(ANNOUNCEMENT_COL)
                .booleanColumn(ACHIEVEMENT_COL)
                .booleanColumn(GAGGED_COL)
                .booleanColumn(STICKY_COL)
                .textColumn(LAST_MESSAGE_AT_COL)
                .intColumn(REPLY_COUNT_COL)
                .booleanColumn(CLOSED_MESSAGES_COL)
                .intColumn(LA_COURSE_ID_COL)
                .booleanColumn(ATTENTION_FLAG_COL)
                .booleanColumn(GUIDE_COL)
                .intColumn(DIFFICULTY_LEVEL_COL)
                .intColumn(CATEGORY_ID_COL)
                .build()
    }

    /**
     * A null threadId returns null without touching the database. Otherwise the first matching row
     * is returned. The query sets no ordering, so if two rows share a thread id, which one comes
     * back is left to SQLite.
     */
    fun getByThreadId(threadId: Int?): CommunityThreadOptions? = threadId?.let {
        getObjects(Query.builder()
                .table(TABLE_NAME)
                .where("$THREAD_ID_COL = ?")
                .whereArgs(it)
                .limit(1)
                .build())
                .firstOrNull()
    }

    /**
     * A null threadId does nothing. Otherwise every row with that thread id is removed, not just
     * the one getByThreadId would return.
     */
    fun deleteByThreadId(threadId: Int?) {
        if (threadId != null) {
            delete(DeleteQuery
                    .builder()
                    .table(TABLE_NAME)
                    .where("$THREAD_ID_COL = ?")
                    .whereArgs(threadId)
                    .build())
        }
    }

    class CommunityThreadOptionsPutResolver : BasePutResolver<CommunityThreadOptions>() {

        /**
         * Rows are matched by id, not by thread id. Two objects with the same threadId but
         * different ids are therefore stored as separate rows.
         */
        override fun mapToUpdateQuery(options: CommunityThreadOptions): UpdateQuery = UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(options.id)
                .build()

        override fun mapToContentValues(options: CommunityThreadOptions): ContentValues = ContentValues().apply {
            putInteger(this, ID_COL, options.id)
            putInteger(this, THREAD_ID_COL, options.threadId)
            putBoolean(this, VISIBLE_COL, options.visible)
            putBoolean(this, ANNOUNCEMENT_COL, options.announcement)
            putBoolean(this, ACHIEVEMENT_COL, options.achievement)
            putBoolean(this, GAGGED_COL, options.gagged)
            putBoolean(this, STICKY_COL, options.sticky)
            // The timestamp is stored as the text from its toString(), and the column is left out
            // when it is null. Reading it back depends on parseDateTime accepting that same text
            // format.
            putIfNotNull(this, LAST_MESSAGE_AT_COL, options.lastMessagedAt?.toString())
            putInteger(this, REPLY_COUNT_COL, options.replyCount)
            putBoolean(this, CLOSED_MESSAGES_COL, options.closedMessages)
            putInteger(this, LA_COURSE_ID_COL, options.laCourseId)
            putBoolean(this, ATTENTION_FLAG_COL, options.attentionFlag)
            putBoolean(this, GUIDE_COL, options.guide)
            putInteger(this, DIFFICULTY_LEVEL_COL, options.difficultyLevel)
            putInteger(this, CATEGORY_ID_COL, options.categoryId)
        }

        /**
         * The insert names only the table; the values written come from mapToContentValues.
         */
        override fun mapToInsertQuery(options: CommunityThreadOptions): InsertQuery = InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
    }

    class CommunityThreadOptionsGetResolver : BaseGetResolver<CommunityThreadOptions>() {

        /**
         * Each field is read from its named column, so the cursor must carry every column listed
         * in the schema. The queries in this class select whole rows, which meets that need.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CommunityThreadOptions {
            return CommunityThreadOptions(
                    id = getInt(cursor, ID_COL),
                    threadId = getInt(cursor, THREAD_ID_COL),
                    visible = getBoolean(cursor, VISIBLE_COL),
                    announcement = getBoolean(cursor, ANNOUNCEMENT_COL),
                    achievement = getBoolean(cursor, ACHIEVEMENT_COL),
                    gagged = getBoolean(cursor, GAGGED_COL),
                    sticky = getBoolean(cursor, STICKY_COL),
                    lastMessagedAt = parseDateTime(getString(cursor, LAST_MESSAGE_AT_COL)),
                    replyCount = getInt(cursor, REPLY_COUNT_COL),
                    closedMessages = getBoolean(cursor, CLOSED_MESSAGES_COL),
                    laCourseId = getInt(cursor, LA_COURSE_ID_COL),
                    attentionFlag = getBoolean(cursor, ATTENTION_FLAG_COL),
                    guide = getBoolean(cursor, GUIDE_COL),
                    difficultyLevel = getInt(cursor, DIFFICULTY_LEVEL_COL),
                    categoryId = getInt(cursor, CATEGORY_ID_COL)
            )
        }
    }

    class CommunityThreadOptionsDeleteResolver : DefaultDeleteResolver<CommunityThreadOptions>() {
        /**
         * Deletion matches the same id column that updates use, so each object removes exactly the
         * row it was saved to.
         */
        override fun mapToDeleteQuery(options: CommunityThreadOptions): DeleteQuery = DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ID_COL = ?")
                .whereArgs(options.id)
                .build()
    }

    companion object {

        /**
         * The same table name is used by the schema, the upgrade drop and every query and resolver
         * here.
         */
        const val TABLE_NAME: String = "communityThreadOptions"

        const val ID_COL: String = "id"
        const val THREAD_ID_COL: String = "threadId"
        const val VISIBLE_COL: String = "visible"
        const val ANNOUNCEMENT_COL: String = "announcement"
        const val ACHIEVEMENT_COL: String = "achievement"
        const val GAGGED_COL: String = "gagged"
        const val STICKY_COL: String = "sticky"
        const val LAST_MESSAGE_AT_COL: String = "lastMessageAt"
        const val REPLY_COUNT_COL: String = "replyCount"
        const val CLOSED_MESSAGES_COL: String = "closesMessages"
        const val LA_COURSE_ID_COL: String = "laCourseId"
        const val ATTENTION_FLAG_COL: String = "attentionFlag"
        const val GUIDE_COL: String = "guide"
        const val DIFFICULTY_LEVEL_COL: String = "difficultyLevel"
        const val CATEGORY_ID_COL: String = "categoryId"
    }
}
