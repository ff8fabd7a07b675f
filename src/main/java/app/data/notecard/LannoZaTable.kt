/*
 * Maps LannoZa study guides to and from the lannoza table of a SQLCipher database through StorIO.
 * The three resolvers handed to BaseTable carry the row mapping: the put resolver turns an object
 * into ContentValues plus insert and update queries keyed on id, the get resolver builds an object
 * from a cursor row, and the delete resolver targets a row by id. The finders build StorIO Query
 * objects and pass them to queryAll from BaseTable. onUpgrade rebuilds the table for databases
 * older than schema 54, rewriting every course id on the way.
 */
package app.data.notecard

import android.content.ContentValues
import android.text.TextUtils
import android.util.Log
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.storage.tables.BaseTable
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.LannoZa
import app.util.ErrorReporter
import org.joda.time.DateTime
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Study Guide table helper
 */
class LannoZaTable(storIo: StorIOSQLite) : BaseTable<LannoZa>(
    storIo,
    LannoZa::class.java,
    LannoZaPutResolver(),
    LannoZaGetResolver(),
    LannoZaDeleteResolver()
) {

    /**
     * Perform upgrades on the table if needed
     */
    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        // Below schema 54 the table is rebuilt in four steps: create lannoza2, copy the rows
        // across, drop lannoza, then rename lannoza2 to lannoza. The order matters
        // because the rename needs the old name to be free, and the copy needs the old table to
        // still exist.
        if (oldVersion < 54) {
            // All four statements share one try, so a failure at any step, even after rows were
            // copied, falls through to the same drop-and-recreate path.
            try {
                // lannoza2 gets the same columns, in the same order, as createTableQuery builds
                // for lannoza, so once renamed it matches the current schema.
                val schema =
                    Schema.newTable().tableName(
                        TABLE_NAME2
                    ).integerPrimaryKey(
                        ID_COL
                    ).textColumn(
                        TITLE_COL
                    ).textColumn(
                        BODY_COL
                    ).textColumn(
                        DOWNLOAD_URL_COL
                    ).textColumn(
                        COURSE_ID_COL
                    ).textColumn(
                        DATE_COL
                    ).intColumn(
                        ORDER_COL
                    )
                        .build()

                db.execSQL(schema)
                // The SELECT reads courseId from the old table and writes it, prefixed, into
                // associatedId; for example 42 becomes 'LA_COURSE_42'. A NULL courseId stays NULL,
                // because SQLite's || yields NULL when either side is NULL. If the old table has
                // no courseId column, this statement throws and the catch path runs.
                db.execSQL(UPGRADE_MOVE_38_TO_39_TABLE)
                db.execSQL(SQL_UPGRADE_DROP_TABLE_38)
                db.execSQL(SQL_UPGRADE_RENAME_39)
            } catch (e: SQLiteException) {
                // If any step fails, all stored study guides are discarded. Both tables are
                // dropped because a failed step can leave lannoza2 behind. Then an empty table
                // is created with the current schema.
                ErrorReporter
                    .getInstance()
                    .report(e)
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME2")
                db.execSQL(createTableQuery(newVersion))
            }
        }
    }

    /**
     * The version argument is not used, so every version gets the same seven-column layout.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.newTable()
            .tableName(TABLE_NAME)
            .integerPrimaryKey(ID_COL)
            .textColumn(TITLE_COL)
            .textColumn(BODY_COL)
            .textColumn(DOWNLOAD_URL_COL)
            .textColumn(COURSE_ID_COL)
            .textColumn(DATE_COL)
            .intColumn(ORDER_COL)
            .build()
    }

    /**
     * Get a study guide by id
     */
    fun findById(id: Int?): LannoZa? {
        // id is the integer primary key, so at most one row can match; limit(1) keeps the result
        // to that row.
        val query = Query.builder()
            .table(TABLE_NAME).run {
                where(
                    "$ID_COL = ?"
                )
                whereArgs(id)
                limit(1)

                build()
            }

        // Returns null when no row has this id.
        return queryAll(query).firstOrNull()
    }

    /**
     * Get study guides by course id
     */
    fun findByCourseId(courseId: String?): List<LannoZa> {
        // courseId is matched against the associatedId column, which after the upgrade holds
        // values with the 'LA_COURSE_' prefix.
        val query = Query.builder()
            .table(TABLE_NAME).run {
                where("$COURSE_ID_COL = ?")
                whereArgs(courseId)
                // Guides come back sorted by lannozaOrder, lowest first.
                orderBy("$ORDER_COL ASC ")
                build()
            }

        return queryAll(query)
    }

    /**
     * Table PUT mapping
     */
    class LannoZaPutResolver : DefaultPutResolver<LannoZa>() {
        // PUT a LannoZa
        override fun mapToContentValues(`object`: LannoZa): ContentValues {

            // Every column except date is always put, so an update overwrites title, body,
            // downloadUrl, courseId and order even when they are null.
            val contentValues = ContentValues().apply {
                put(ID_COL,
                    `object`.id)
                put(TITLE_COL,
                    `object`.title)
                put(BODY_COL,
                    `object`.body)
                put(DOWNLOAD_URL_COL,
                    `object`.downloadUrl)
                put(COURSE_ID_COL,
                    `object`.courseId)
                // With a null date, the date column is left out of the values: an update then
                // keeps the row's stored date, and an insert leaves the column empty.
                `object`.date?.let { date ->
                    put(DATE_COL,
                        date.toString())
                }
                put(ORDER_COL,
                    `object`.order)
            }

            return contentValues
        }

        /**
         * The insert names only the table; the column values come from mapToContentValues.
         */
        override fun mapToInsertQuery(`object`: LannoZa): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME).build()
        }

        /**
         * The update matches on id, so the object's id decides which row is changed.
         */
        override fun mapToUpdateQuery(`object`: LannoZa): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME).apply {
                    where("$ID_COL = ?")
                    whereArgs(`object`.id)
                }.build()
        }

    }

    /**
     * Table GET mapping
     */
    class LannoZaGetResolver : DefaultGetResolver<LannoZa>() {
        // GET a LannoZa
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite, cursor: Cursor
        ): LannoZa {

            // Fills a new LannoZa column by column; date is the only field that can be skipped.
            val lannoZa = LannoZa().apply {
                id = getInt(cursor, ID_COL)
                title = getString(cursor, TITLE_COL)
                body = getString(cursor, BODY_COL)
                downloadUrl = getString(cursor, DOWNLOAD_URL_COL)
                courseId = getString(cursor, COURSE_ID_COL)

                //Make sure that a bad date string doesn't throw
                val dateString = getString(cursor, DATE_COL)
                // TextUtils.isEmpty is true for both null and "", so neither reaches
                // DateTime.parse.
                if (!TextUtils.isEmpty(dateString)) {
                    try {
                        date = dateString.run {
                            // The put resolver stores DateTime.toString(), an ISO 8601 string,
                            // which DateTime.parse reads back.
                            DateTime.parse(this)
                        }
                    } catch (e: Exception) {
                        // A bad date string is only logged; the row is still returned, with date
                        // left as the new LannoZa had it.
                        Log.e(LannoZaTable::class.java.simpleName,
                            Log.getStackTraceString(e))
                    }
                }

                order = getInt(cursor, ORDER_COL)

            }

            return lannoZa
        }
    }

    /**
     * Table DELETE mapping
     */
    class LannoZaDeleteResolver : DefaultDeleteResolver<LannoZa>() {
        /**
         * Deletes the single row whose id equals the object's id.
         */
        override fun mapToDeleteQuery(`object`: LannoZa): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME).apply {
                    where("$ID_COL = ?")
                    whereArgs(`object`.id)
                }.build()
        }
    }

    /**
     * Points BaseTable at lannoza, which after the upgrade's rename is the rebuilt table.
     */
    override val tableName = TABLE_NAME

    companion object {
        const val TABLE_NAME = "lannoza"
        const val TABLE_NAME2 = "lannoza2"
        const val ID_COL = "id"
        const val TITLE_COL = "title"
        const val BODY_COL = "body"
        const val DOWNLOAD_URL_COL = "downloadUrl"
        /**
         * The stored column name is associatedId, unlike the courseId column that the upgrade
         * copies from.
         */
        const val COURSE_ID_COL = "associatedId"
        const val DATE_COL = "date"
        const val ORDER_COL = "lannozaOrder"

        //The old table keeps the course in a courseId column
        const val UPGRADE_MOVE_38_TO_39_TABLE =
            "INSERT INTO $TABLE_NAME2 " +
                    "($ID_COL, $TITLE_COL, $BODY_COL, $DOWNLOAD_URL_COL, $COURSE_ID_COL, $DATE_COL, $ORDER_COL) " +
                    "SELECT $ID_COL,$TITLE_COL,$BODY_COL,$DOWNLOAD_URL_COL,('LA_COURSE_' || courseId) AS courseId,$DATE_COL,$ORDER_COL " +
                    "FROM $TABLE_NAME"
        /**
         * Dropping frees the lannoza name so the rename that follows can take it.
         */
        const val SQL_UPGRADE_DROP_TABLE_38 =
            "DROP TABLE $TABLE_NAME"
        const val SQL_UPGRADE_RENAME_39 =
            "ALTER TABLE $TABLE_NAME2 " +
                    "RENAME TO $TABLE_NAME"
    }
}
