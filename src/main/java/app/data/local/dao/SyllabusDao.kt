/*
 * Keeps Syllabus records in a local SQLite table through StorIO. The DAO passes its three nested
 * resolvers to BaseDao: one turns cursor rows into Syllabus objects, one turns objects into
 * content values plus insert and update queries, and one builds delete queries by id. The DAO also
 * supplies the table name, the create statement and a one-time schema rebuild. The companion's
 * column names are shared by all of these parts.
 */
package app.data.local.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.tables.getInt
import app.storage.tables.getString
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.branera.branera.model.Syllabus
import com.branera.branera.model.SyllabusType
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
class SyllabusDao(storIo: StorIOSQLite) : BaseDao<Syllabus>(storIo, Syllabus::class.java, SyllabusPutResolver(),
        SyllabusGetResolver(), SyllabusDeleteResolver()) {

    companion object Companion {
        const val TABLE_NAME = "syllabus"
        const val TABLE_NAME2 = "syllabus2"
        const val ID_COL = "id"
        const val COURSE_ID_COL = "courseId"
        const val TITLE_COL = "title"
        const val DESCRIPTION_COL = "description"
        const val SYLLABUS_ORDER_COL = "syllabusOrder"
        const val SYLLABUS_TYPE_COL = "syllabusType"
        const val INACTIVE_COL = "inactive"
        const val REMOTE_ID_COL = "remoteId"

        const val UPGRADE_35_TO_36_ADD_REMOTE_ID = "ALTER TABLE $TABLE_NAME ADD remoteId TEXT;"
        /**
         * Copies every row into syllabus2, casting ids to text and prefixing each course id, so a
         * courseId of 12 becomes LA_COURSE_12; the other columns are copied unchanged.
         */
        const val UPGRADE_MOVE_38_TO_39_TABLE = "INSERT INTO $TABLE_NAME2 (id, courseId, title, inactive, " +
                "description,syllabusOrder, syllabusType, remoteId) SELECT CAST($ID_COL AS TEXT) AS $ID_COL," +
                "('LA_COURSE_' || $COURSE_ID_COL) AS $COURSE_ID_COL,$TITLE_COL,$INACTIVE_COL,$DESCRIPTION_COL," +
                "$SYLLABUS_ORDER_COL,$SYLLABUS_TYPE_COL,$REMOTE_ID_COL FROM $TABLE_NAME"

        const val SQL_UPGRADE_DROP_TABLE_38 = "DROP TABLE $TABLE_NAME"
        const val SQL_UPGRADE_RENAME_39 = "ALTER TABLE $TABLE_NAME2 RENAME TO $TABLE_NAME"
    }

    override val tableName: String = TABLE_NAME

    /**
     * Its columns must stay in step with the syllabus2 statement in onUpgrade, because the copy
     * and rename there expect the same layout.
     */
    override fun createTableQuery(version: Int): String = Schema.newDb().tableName(TABLE_NAME).id(ID_COL).
    textColumn(COURSE_ID_COL).textColumn(TITLE_COL).apply { boolColumn(INACTIVE_COL, true) }.
    textColumn(DESCRIPTION_COL).intColumn(SYLLABUS_ORDER_COL).textColumn(SYLLABUS_TYPE_COL).
    textColumn(REMOTE_ID_COL).build()

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any oldVersion below 54 runs the whole chain, whatever newVersion is; from 54 upward
        // nothing happens.
        if (oldVersion < 54) {
            // This runs outside the try block, so an SQLiteException here leaves onUpgrade without
            // reaching the fallback below.
            db.execSQL(UPGRADE_35_TO_36_ADD_REMOTE_ID)
            try {
                // Rebuild the table with text ids and prefixed course ids, then swap it in
                val createNewTableQuery = Schema.newDb().tableName(TABLE_NAME2).id(ID_COL).
                        textColumn(COURSE_ID_COL).textColumn(TITLE_COL).apply { boolColumn(INACTIVE_COL, true) }.
                        textColumn(DESCRIPTION_COL).intColumn(SYLLABUS_ORDER_COL).textColumn(SYLLABUS_TYPE_COL).
                        textColumn(REMOTE_ID_COL).build()

                // Order matters: create the new table, copy into it, drop the old one, then
                // rename, because the rename only works once the old name is free.
                db.execSQL(createNewTableQuery)
                db.execSQL(UPGRADE_MOVE_38_TO_39_TABLE)
                db.execSQL(SQL_UPGRADE_DROP_TABLE_38)
                db.execSQL(SQL_UPGRADE_RENAME_39)

            } catch (se: SQLiteException) {
                // Any SQLite failure in the rebuild is reported, and then both tables are dropped
                // and an empty current table is created, so existing syllabus rows are discarded.
                FirebaseCrashlytics.getInstance().recordException(se)
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME2")
                db.execSQL(createTableQuery(newVersion))
            }
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class SyllabusGetResolver : DefaultGetResolver<Syllabus>() {
        /**
         * Columns are looked up by name. inactive and remoteId are never read, and the four
         * remaining constructor slots are always null.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): Syllabus {
            val id = getString(cursor, ID_COL)
            val courseId = getString(cursor, COURSE_ID_COL)
            val title = getString(cursor, TITLE_COL)
            val type = SyllabusType.getFromValue(getString(cursor, SYLLABUS_TYPE_COL))
            val order = getInt(cursor, SYLLABUS_ORDER_COL)
            val description = getString(cursor, DESCRIPTION_COL)

            return Syllabus(id, title, type, null, courseId, order, description, null, null, null)
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class SyllabusPutResolver : ContentValuesPutResolver<Syllabus>() {
        /**
         * The description column is filled from subTitle. A null type is stored as the UNKNOWN
         * value, and inactive and remoteId are not written.
         */
        override fun mapToContentValues(`object`: Syllabus): ContentValues {
            val cv = ContentValues()
            cv.put(ID_COL, `object`.id)
            putString(cv, COURSE_ID_COL, `object`.courseId)
            putString(cv, TITLE_COL, `object`.title)
            putString(cv, DESCRIPTION_COL, `object`.subTitle)
            putInteger(cv, SYLLABUS_ORDER_COL, `object`.order)
            putString(cv, SYLLABUS_TYPE_COL, `object`.type?.value ?:  SyllabusType.UNKNOWN.value)
            return cv
        }

        /**
         * The query names only the table; the inserted values come from mapToContentValues.
         */
        override fun mapToInsertQuery(`object`: Syllabus): InsertQuery = InsertQuery.builder().table(TABLE_NAME).build()

        /**
         * The row is matched by id, so an object whose id has no row updates nothing.
         */
        override fun mapToUpdateQuery(`object`: Syllabus): UpdateQuery = UpdateQuery.builder().table(TABLE_NAME)
                .where("$ID_COL = ?").whereArgs(`object`.id).build()
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class SyllabusDeleteResolver : DefaultDeleteResolver<Syllabus>() {
        /**
         * Deletes only the row whose id equals the object's id, and removes nothing when no row
         * matches.
         */
        override fun mapToDeleteQuery(`object`: Syllabus): DeleteQuery =
            DeleteQuery.builder().table(TABLE_NAME).where("$ID_COL = ?").
                    whereArgs(`object`.id).build()
    }
}
