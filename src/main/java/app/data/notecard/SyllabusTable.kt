/*
 * Stores course syllabus entries in the syllabus table of a SQLCipher database through StorIO,
 * mirroring the study guide table. BaseTable receives put, get and delete resolvers; the put
 * resolver writes an entry keyed on its text id, the get resolver rebuilds a Syllabus from six
 * columns, and the delete resolver removes by id. findByCourseId filters on the course id column
 * and returns entries in syllabusOrder. onUpgrade, for databases older than schema 54, adds a
 * remoteId column and then rebuilds the table with a text id and prefixed course ids, falling back
 * to an empty table if the rebuild fails.
 */
package app.data.notecard

import android.content.ContentValues
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.branera.model.Syllabus
import com.branera.branera.model.SyllabusType
import app.util.ErrorReporter
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Course syllabus table
 */
class SyllabusTable(storIo: StorIOSQLite) : BaseTable<Syllabus>(
    storIo,
    Syllabus::class.java,
    SyllabusPutResolver(),
    SyllabusGetResolver(),
    SyllabusDeleteResolver()
) {

    /**
     * Table update processes
     */
    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        // Every step below depends on the old syllabus table still being present with its earlier
        // columns.
        if (oldVersion < 54) {
            //First add the remote id
            db.execSQL(
                UPGRADE_35_TO_36_ADD_REMOTE_ID
            )
            // remoteId must exist before the copy because UPGRADE_MOVE_38_TO_39_TABLE selects it.
            // The ALTER runs outside the try, so an SQLiteException from it is not handled by the
            // catch below.
            try {
                // The id column becomes a text primary key here, which is why the copy casts the
                // old ids.
                val schema =
                    Schema.newTable().tableName(
                        TABLE_NAME2
                    ).textPrimaryKey(
                        ID_COL
                    ).textColumn(
                        COURSE_ID_COL
                    ).textColumn(
                        TITLE_COL
                    ).apply {
                        // apply returns the builder it was called on, so the chain continues on
                        // the same builder whatever booleanColumn returns.
                        booleanColumn(
                            INACTIVE_COL,
                            true
                        )
                    }.textColumn(
                        DESCRIPTION_COL
                    ).intColumn(
                        SYLLABUS_ORDER_COL
                    ).textColumn(
                        SYLLABUS_TYPE_COL
                    ).textColumn(
                        REMOTE_ID_COL
                    )
                        .build()

                db.execSQL(schema)
                // Copies every row, turning ids to text (7 becomes '7') and prefixing course ids
                // ('12' becomes 'LA_COURSE_12'). A NULL course id stays NULL under ||.
                db.execSQL(UPGRADE_MOVE_38_TO_39_TABLE)
                db.execSQL(SQL_UPGRADE_DROP_TABLE_38)
                // The rename completes the rebuild, leaving a table named syllabus with the layout
                // from createTableQuery.
                db.execSQL(SQL_UPGRADE_RENAME_39)
            } catch (e: SQLiteException) {
                ErrorReporter
                    .getInstance()
                    .report(e)
                // If any step fails, all stored syllabus rows are discarded. lannoza2's
                // counterpart, syllabus2, is dropped as well in case a failed step left it behind.
                // Then an empty table is created with the current schema.
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME2")
                db.execSQL(createTableQuery(newVersion))
            }
        }
    }

    /**
     * The version argument is not used; the column list is the same as the upgrade's syllabus2
     * schema.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.newTable()
            .tableName(TABLE_NAME)
            .textPrimaryKey(ID_COL)
            .textColumn(COURSE_ID_COL)
            .textColumn(TITLE_COL)
            .apply {
                booleanColumn(INACTIVE_COL,
                    true)
            }
            .textColumn(DESCRIPTION_COL)
            .intColumn(SYLLABUS_ORDER_COL)
            .textColumn(SYLLABUS_TYPE_COL)
            .textColumn(REMOTE_ID_COL)
            .build()
    }

    /**
     * Get syllabus items for a given course
     */
    fun findByCourseId(courseId: String?): List<Syllabus> {
        // isNullOrBlank also catches whitespace-only ids such as " ", so no query runs for them.
        return if (courseId.isNullOrBlank()) {
            //No course, no lookup
            emptyList()
        } else {
            val query = Query.builder()
                .table(TABLE_NAME).run {
                    where("$COURSE_ID_COL = ?")
                    whereArgs(courseId)
                    // Entries come back sorted by syllabusOrder, lowest first.
                    orderBy("$SYLLABUS_ORDER_COL ASC ")
                    build()
                }

            queryAll(query)
        }
    }

    /**
     * Table PUT mapping
     */
    class SyllabusPutResolver : BasePutResolver<Syllabus>() {
        /**
         * Map to ContentValues
         */
        override fun mapToContentValues(
            `object`: Syllabus
        ): ContentValues {

            // Description is stored from subTitle, and the get resolver reads it back into
            // subTitle. inactive and remoteId are not written by this mapping.
            return ContentValues()
                .apply {
                    // id is the primary key and the update's match value, so it is always put.
                    put(ID_COL,
                        `object`.id)
                putIfNotNull(
                    this,
                    COURSE_ID_COL,
                    `object`.courseId
                )
                    putIfNotNull(
                        this,
                        TITLE_COL,
                        `object`.title
                    )
                    putIfNotNull(
                        this,
                        DESCRIPTION_COL,
                        `object`.subTitle
                    )
                    putInteger(this,
                        SYLLABUS_ORDER_COL,
                        `object`.order)
                    // A null type is stored as SyllabusType.UNKNOWN.value, so the type column is
                    // given a value for every entry.
                    putIfNotNull(
                        this,
                        SYLLABUS_TYPE_COL,
                        `object`.type?.value
                            ?: SyllabusType.UNKNOWN.value
                    )
                }
        }

        /**
         * The insert names only the table; the column values come from mapToContentValues.
         */
        override fun mapToInsertQuery(`object`: Syllabus): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME).build()
        }

        /**
         * Updates the row whose text id equals the object's id.
         */
        override fun mapToUpdateQuery(`object`: Syllabus): UpdateQuery {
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
    class SyllabusGetResolver : DefaultGetResolver<Syllabus>() {

        /**
         * inactive and remoteId are not read, so the returned Syllabus carries only id, title,
         * type, courseId, order and the description as subTitle.
         */
        override fun mapFromCursor(
            storIOSQLite: StorIOSQLite,
            cursor: Cursor
        ): Syllabus {

            //Parse our values
            val id = getString(cursor, ID_COL)
            val courseId = getString(cursor, COURSE_ID_COL)
            val title = getString(cursor, TITLE_COL)
            // The stored text is turned back into a SyllabusType by getFromValue, the counterpart
            // of the value that the put resolver writes.
            val type = SyllabusType.getFromValue(
                getString(cursor, SYLLABUS_TYPE_COL)
            )
            val order = getInt(cursor, SYLLABUS_ORDER_COL)
            val description = getString(cursor, DESCRIPTION_COL)

            return Syllabus(id,
                title,
                type,
                courseId = courseId,
                order = order,
                subTitle = description)
        }
    }

    /**
     * Table DELETE mapping
     */
    class SyllabusDeleteResolver : DefaultDeleteResolver<Syllabus>() {

        override fun mapToDeleteQuery(
            `object`: Syllabus
        ): DeleteQuery {
            // Deletes the single row whose id equals the object's id.
            return DeleteQuery.builder()
                .table(TABLE_NAME).apply {
                    where("$ID_COL = ?")
                    whereArgs(`object`.id)
                }.build()
        }

    }

    /**
     * Points BaseTable at syllabus, which after the upgrade's rename is the rebuilt table.
     */
    override val tableName = TABLE_NAME

    companion object {
        const val TABLE_NAME = "syllabus"
        const val TABLE_NAME2 = "syllabus2"

        const val ID_COL = "id"
        const val TITLE_COL = "title"
        const val COURSE_ID_COL = "courseId"
        const val INACTIVE_COL = "inactive"
        const val DESCRIPTION_COL = "description"
        const val SYLLABUS_ORDER_COL = "syllabusOrder"
        const val REMOTE_ID_COL = "remoteId"
        const val SYLLABUS_TYPE_COL = "syllabusType"

        /**
         * Runs before the rebuild so the old table has the remoteId column that the copy reads.
         */
        const val UPGRADE_35_TO_36_ADD_REMOTE_ID =
            "ALTER TABLE $TABLE_NAME " +
                    "ADD $REMOTE_ID_COL TEXT;"
        const val UPGRADE_MOVE_38_TO_39_TABLE =
            "INSERT INTO $TABLE_NAME2 " +
                "($ID_COL, $COURSE_ID_COL, $TITLE_COL, $INACTIVE_COL, $DESCRIPTION_COL," +
                "$SYLLABUS_ORDER_COL, $SYLLABUS_TYPE_COL, $REMOTE_ID_COL) " +
                "SELECT " +
                    "CAST($ID_COL AS TEXT) AS $ID_COL," +
                "('LA_COURSE_' || $COURSE_ID_COL) AS $COURSE_ID_COL," +
                "$TITLE_COL,$INACTIVE_COL," +
                    "$DESCRIPTION_COL,$SYLLABUS_ORDER_COL,$SYLLABUS_TYPE_COL," +
                    "$REMOTE_ID_COL " +
                "FROM $TABLE_NAME"
        /**
         * Dropping frees the syllabus name so syllabus2 can be renamed to it.
         */
        const val SQL_UPGRADE_DROP_TABLE_38 =
            "DROP TABLE $TABLE_NAME"
        const val SQL_UPGRADE_RENAME_39 =
            "ALTER TABLE $TABLE_NAME2 " +
                    "RENAME TO $TABLE_NAME"
    }
}
