/*
 * Converts CommunityThreadOptions objects to and from rows of one SQLite table through StorIO, and
 * creates or rebuilds that table on schema upgrade. The companion holds the table and column names
 * that all three mapper classes and the schema builder share. Changing a name there changes reads,
 * writes, deletes and the DDL together. Writes go through the content mapper, which builds the
 * ContentValues plus an update query keyed on id and an insert query. Reads go through the cursor
 * mapper, and deletes match on id. Upgrading from any version below 23 drops the table and
 * recreates it, losing its stored rows.
 */
package app.community.storio

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.tables.getBoolean
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.community.CommunityThreadOptions
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

/**
 * Passes one instance of each nested mapper to BaseDao, so the class adds only the table name, the
 * DDL and the upgrade rule.
 */
@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
class CommunityThreadOptionsTable(storIoSqlite: StorIOSQLite) : BaseDao<CommunityThreadOptions>(
        storIoSqlite,
        modelClass = CommunityThreadOptions::class.java,
        putResolver = CommunityThreadOptionsTable.ThreadOptionsContentMapper(),
        getResolver = CommunityThreadOptionsTable.ThreadOptionsCursorMapper(),
        deleteResolver = CommunityThreadOptionsTable.ThreadOptionsDeleteMapper()) {

    companion object {
        /**
         * Used in every query and in the DDL, so all three mappers and the schema always refer to
         * the same table.
         */
        const val TABLE_NAME = "communityThreadOptions"

        const val ID_COL = "id"
        const val THREAD_ID_COL = "threadId"
        const val VISIBLE_COL = "visible"
        const val ANNOUNCEMENT_COL = "announcement"
        const val ACHIEVEMENT_COL = "achievement"
        const val GAGGED_COL = "gagged"
        const val STICKY_COL = "sticky"
        const val LAST_MESSAGE_AT_COL = "lastMessageAt"
        const val REPLY_COUNT_COL = "replyCount"
        /**
         * The string value, not the constant's name, is the column name stored in existing
         * databases. Changing it without a migration would make reads and writes miss the column
         * in tables built before the change.
         */
        const val CLOSED_MESSAGES_COL = "closesMessages"
        const val LA_COURSE_ID_COL = "laCourseId"
        const val ATTENTION_FLAG_COL = "attentionFlag"
        const val GUIDE_COL = "guide"
        const val DIFFICULTY_LEVEL_COL = "difficultyLevel"
        const val CATEGORY_ID_COL = "categoryId"
    }

    /**
     * Exposes the same companion constant to BaseDao.
     */
    override val tableName = TABLE_NAME

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class ThreadOptionsCursorMapper: DateTimeGetResolver<CommunityThreadOptions>() {
        /**
         * Reads each value by column name, so the column order in the query does not matter.
         * lastMessageAt is stored as text and turned back into a date-time by parseDateTime from
         * DateTimeGetResolver.
         */
        override fun mapFromCursor(storIoSqlite: StorIOSQLite, cursor: Cursor) =
                CommunityThreadOptions(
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
                        categoryId = getInt(cursor, CATEGORY_ID_COL))
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class ThreadOptionsContentMapper : ContentValuesPutResolver<CommunityThreadOptions>() {
        /**
         * The id is written along with the other fields, so an inserted row keeps the model's id
         * as its primary key instead of getting one assigned by SQLite.
         */
        override fun mapToContentValues(threadOptions: CommunityThreadOptions): ContentValues = ContentValues().apply {
            putInteger(this, ID_COL, threadOptions.id)
            putInteger(this, THREAD_ID_COL, threadOptions.threadId)
            putBoolean(this, VISIBLE_COL, threadOptions.visible)
            putBoolean(this, ANNOUNCEMENT_COL, threadOptions.announcement)
            putBoolean(this, ACHIEVEMENT_COL, threadOptions.achievement)
            putBoolean(this, GAGGED_COL, threadOptions.gagged)
            putBoolean(this, STICKY_COL, threadOptions.sticky)
            // A null lastMessagedAt is written as null. A non-null value is stored as its toString
            // text, so that format must stay one that parseDateTime in the cursor mapper can read
            // back.
            putString(this, LAST_MESSAGE_AT_COL, threadOptions.lastMessagedAt?.toString())
            putInteger(this, REPLY_COUNT_COL, threadOptions.replyCount)
            putBoolean(this, CLOSED_MESSAGES_COL, threadOptions.closedMessages)
            putInteger(this, LA_COURSE_ID_COL, threadOptions.laCourseId)
            putBoolean(this, ATTENTION_FLAG_COL, threadOptions.attentionFlag)
            putBoolean(this, GUIDE_COL, threadOptions.guide)
            putInteger(this, DIFFICULTY_LEVEL_COL, threadOptions.difficultyLevel)
            putInteger(this, CATEGORY_ID_COL, threadOptions.categoryId)
        }

        /**
         * Matches the row on id alone, with the id bound as a query argument. For example, an
         * object with id 7 updates only the row whose id is 7.
         */
        override fun mapToUpdateQuery(threadOptions: CommunityThreadOptions): UpdateQuery =
                UpdateQuery.builder()
                        .table(TABLE_NAME)
                        .where("$ID_COL = ?")
                        .whereArgs(threadOptions.id)
                        .build()

        /**
         * Names only the table; the inserted values all come from mapToContentValues.
         */
        override fun mapToInsertQuery(threadOptions: CommunityThreadOptions): InsertQuery =
                InsertQuery.builder()
                        .table(TABLE_NAME)
                        .build()
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class ThreadOptionsDeleteMapper : DefaultDeleteResolver<CommunityThreadOptions>() {
        /**
         * Deletes by id only; the object's other fields do not affect which row is removed.
         */
        override fun mapToDeleteQuery(threadOptions: CommunityThreadOptions): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(threadOptions.id)
                    .build()
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // For example, an upgrade from 22 to any newer version rebuilds the table. An upgrade from
        // 23 or later leaves it unchanged, so a later column change needs its own branch here.
        if (oldVersion < 23) {
            // Databases older than version 23 get the table recreated
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            // Recreates the table with the current column set, so the rebuilt table matches the
            // mappers.
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * Every column that the content mapper writes and the cursor mapper reads must appear here, or
     * inserts and reads would fail on the missing column. The id column is declared as the primary
     * key.
     */
    override fun createTableQuery(version: Int): String {
        return Schema
                .create()
                .tableName(TABLE_NAME)
                .primaryKey(ID_COL)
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
}
