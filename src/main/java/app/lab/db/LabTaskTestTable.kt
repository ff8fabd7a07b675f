/*
 * Maps LabTaskTest objects to and from rows of an SQLite table through StorIO. The column names in
 * the companion object are shared by the schema, the lookup query and the three resolvers that
 * BaseTable receives at construction. The put resolver turns an object into column values plus
 * insert and update queries. The get resolver rebuilds an object from a cursor row, and the delete
 * resolver targets a row by id.
 */
package app.lab.db

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import com.branera.branera.model.ca.LabTaskTest
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getBoolean

class LabTaskTestTable(storIO: StorIOSQLite) : BaseTable<LabTaskTest>(
        storIO,
        LabTaskTest::class.java,
        LabTaskTestPutResolver(),
        LabTaskTestGetResolver(),
        LabTaskTestDeleteResolver()
) {
    override val tableName: String
        get() = TABLE_NAME

    companion object {
        const val TABLE_NAME = "LabTaskTests"
        const val ID_COL = "id"
        const val LAB_TASK_ID_COL = "labTaskId"
        const val SERVER_SPEC_TEST_ID_COL = "serverSpecTestId"
        /**
         * The title field is stored under the column name "name", so raw SQL against this table
         * must say "name".
         */
        const val TITLE_COL = "name"
        const val VARIABLES_COL = "variables"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DISABLED_COL = "disabled"
        const val DESCRIPTION_COL = "description"
        const val PUBLISHED_COL = "published"

        /**
         * Used by onUpgrade just before the table is recreated, and IF EXISTS lets it run when no
         * table is present yet.
         */
        const val DROP_TABLE: String = "DROP TABLE IF EXISTS $TABLE_NAME"
    }

    // Tables from schema versions before 56 are dropped and recreated
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Dropping discards every stored row, so after an upgrade from version 55 the table is
        // empty until it is filled again. From version 56 or later no branch matches and the table
        // is left as it is.
        when {
            oldVersion < 56 -> {
                sqLiteDatabase.execSQL(DROP_TABLE)
                sqLiteDatabase.execSQL(createTableQuery(newVersion))
            }
        }
    }

    /**
     * The columns listed here must stay in step with the keys written by mapToContentValues and
     * read by mapFromCursor when a column is added or renamed.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.createTable()
                .tableName(TABLE_NAME)
                .primaryKey(ID_COL)
                .intColumn(LAB_TASK_ID_COL)
                .textColumn(SERVER_SPEC_TEST_ID_COL)
                .textColumn(TITLE_COL)
                .textColumn(VARIABLES_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .booleanColumn(DISABLED_COL)
                .textColumn(DESCRIPTION_COL)
                .booleanColumn(PUBLISHED_COL)
                .build()
    }

    /**
     * A null id skips the query and yields an empty list, so callers never get null. For id 7 the
     * list holds every row whose labTaskId equals 7, in whatever order the database returns them.
     */
    fun queryByLabTaskId(labTaskId: Int?): List<LabTaskTest> {
        val tests = ArrayList<LabTaskTest>()
        if (labTaskId != null) {
            // Select the rows belonging to the given lab task
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where(LAB_TASK_ID_COL + " = ?")
                    .whereArgs(labTaskId)
                    .build()
            tests.addAll(query(query))
        }
        return tests
    }

    class LabTaskTestPutResolver : BasePutResolver<LabTaskTest>() {
        /**
         * The id is always written. Disabled falls back to false and published to true when null,
         * so a test with no published flag is stored as published. Dates are stored as their
         * toString text, which parseDateTime in the get resolver must be able to read back.
         */
        override fun mapToContentValues(labTaskTest: LabTaskTest): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ID_COL, labTaskTest.id)
            putInteger(contentValues, LAB_TASK_ID_COL, labTaskTest.labTaskId)
            putIfNotNull(contentValues, SERVER_SPEC_TEST_ID_COL, labTaskTest.serverSpecTestId)
            putIfNotNull(contentValues, TITLE_COL, labTaskTest.title)
            putIfNotNull(contentValues, VARIABLES_COL, labTaskTest.variables)
            putIfNotNull(contentValues, CREATED_AT_COL, labTaskTest.createdAt?.toString())
            putIfNotNull(contentValues, UPDATED_AT_COL, labTaskTest.updatedAt?.toString())
            putBoolean(contentValues, DISABLED_COL, labTaskTest.disabled ?: false)
            putIfNotNull(contentValues, DESCRIPTION_COL, labTaskTest.description)
            putBoolean(contentValues, PUBLISHED_COL, labTaskTest.published ?: true)
            return contentValues
        }

        /**
         * The insert names only the table, and the row's contents, including its id, come from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(labTaskTest: LabTaskTest): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * Matching on id means a row's id alone decides which stored row an update changes.
         */
        override fun mapToUpdateQuery(labTaskTest: LabTaskTest): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(labTaskTest.id)
                    .build()
        }
    }


    class LabTaskTestGetResolver : BaseGetResolver<LabTaskTest>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): LabTaskTest {
            // Arguments are passed by position, so their order must follow the LabTaskTest
            // constructor's parameters. Swapping two text columns such as title and variables
            // would still compile but would load values into the wrong fields.
            return LabTaskTest(
                    getInt(cursor, ID_COL),
                    getInt(cursor, LAB_TASK_ID_COL),
                    getString(cursor, SERVER_SPEC_TEST_ID_COL),
                    getString(cursor, TITLE_COL),
                    getString(cursor, VARIABLES_COL),
                    parseDateTime(getString(cursor, CREATED_AT_COL)),
                    parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    getBoolean(cursor, DISABLED_COL),
                    getString(cursor, DESCRIPTION_COL),
                    getBoolean(cursor, PUBLISHED_COL)
            )
        }
    }

    class LabTaskTestDeleteResolver : BaseDeleteResolver<LabTaskTest>() {
        override fun mapToDeleteQuery(labTaskTest: LabTaskTest): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where(ID_COL + " = ?")
                    .whereArgs(labTaskTest.id)
                    .build()
        }
    }
}
