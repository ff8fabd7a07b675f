/*
 * Stores LabTaskTest models in one SQLite table through StorIO. The companion holds the table and
 * column names, createTableQuery builds the schema from them, and three nested resolvers handed to
 * BaseDao convert between a model and a row. The put resolver turns a model into ContentValues and
 * supplies an insert query and an update query matched on id. The get resolver rebuilds a model
 * from a cursor by column name, and the delete resolver removes rows by id. The column constants
 * must stay in step with the schema builder and with both mapping directions.
 */
package app.database.lab

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import com.branera.branera.model.ca.LabTaskTest
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString
import app.storage.tables.getInt
import app.storage.tables.getBoolean

/**
 * Each of the three nested resolvers builds its queries against TABLE_NAME and identifies a row by
 * the id column.
 */
@Deprecated("Replaced with db2 Daos that use SqlCipher")
class LabTaskTestTable(storIO: StorIOSQLite) : BaseDao<LabTaskTest>(storIO, LabTaskTest::class.java, LabTaskTestPutResolver(), LabTaskTestGetResolver(), LabTaskTestDeleteResolver()) {
    companion object {
        const val TABLE_NAME = "LabTaskTests"
        const val ID_COL = "id"
        const val LAB_TASK_ID_COL = "labTaskId"
        const val SERVER_SPEC_TEST_ID_COL = "serverSpecTestId"
        /**
         * The model's title lives in a column named name, so reads and writes must both go through
         * this constant and not the property name.
         */
        const val TITLE_COL = "name"
        const val VARIABLES_COL = "variables"
        const val DESCRIPTION_COL = "description"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DISABLED_COL = "disabled"
        const val PUBLISHED_COL = "published"

        const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
    }

    override val tableName = TABLE_NAME

    /**
     * Column order here need not match the companion or the resolvers, because rows are read and
     * written by column name; labTaskId is the only integer column besides the primary key.
     */
    override fun createTableQuery(startingVersion: Int): String =
            Schema.table()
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

    /**
     * Only databases older than version 56 are reset. Upgrading from 55 to 60 drops every stored
     * row and rebuilds the table from the current schema, while upgrading from 56 or later leaves
     * the table untouched.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Tables from before version 56 are dropped and recreated
        if (oldVersion < 56) {
            db.execSQL(DROP_TABLE)
            db.execSQL(createTableQuery(newVersion))
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class LabTaskTestPutResolver : ContentValuesPutResolver<LabTaskTest>() {
        override fun mapToContentValues(item: LabTaskTest): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ID_COL, item.id)
            putInteger(contentValues, LAB_TASK_ID_COL, item.labTaskId)
            putString(contentValues, SERVER_SPEC_TEST_ID_COL, item.serverSpecTestId)
            putString(contentValues, TITLE_COL, item.title)
            putString(contentValues, VARIABLES_COL, item.variables)
            putString(contentValues, CREATED_AT_COL, item.createdAt?.toString())
            putString(contentValues, UPDATED_AT_COL, item.updatedAt?.toString())
            // A null disabled flag is written as false and a null published flag as true, so the
            // two flags get opposite defaults.
            putBoolean(contentValues, DISABLED_COL, item.disabled ?: false)
            putString(contentValues, DESCRIPTION_COL, item.description)
            putBoolean(contentValues, PUBLISHED_COL, item.published ?: true)
            return contentValues
        }

        /**
         * The insert query names only the table; every value, the id included, comes from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(item: LabTaskTest): InsertQuery {
            val insertBuilder = InsertQuery.builder().table(TABLE_NAME)
            return insertBuilder.build()
        }

        /**
         * Matches the row whose id equals the model's id; if no such row exists, the update
         * changes nothing.
         */
        override fun mapToUpdateQuery(item: LabTaskTest): UpdateQuery {
            val updateBuilder = UpdateQuery.builder().table(TABLE_NAME)
            updateBuilder.where("$ID_COL = ?")
            updateBuilder.whereArgs(item.id)
            return updateBuilder.build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class LabTaskTestGetResolver : DateTimeGetResolver<LabTaskTest>() {

        /**
         * createdAt and updatedAt were written as toString() text, so parseDateTime must accept
         * that format for timestamps to survive a round trip.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): LabTaskTest =
                LabTaskTest(
                        id = getInt(cursor, ID_COL),
                        labTaskId = getInt(cursor, LAB_TASK_ID_COL),
                        serverSpecTestId = getString(cursor, SERVER_SPEC_TEST_ID_COL),
                        title = getString(cursor, TITLE_COL),
                        variables = getString(cursor, VARIABLES_COL),
                        createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                        updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                        disabled = getBoolean(cursor, DISABLED_COL),
                        description = getString(cursor, DESCRIPTION_COL),
                        published = getBoolean(cursor, PUBLISHED_COL)
                )
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class LabTaskTestDeleteResolver : LegacyDeleteResolver<LabTaskTest>() {
        /**
         * Only the id selects the row; every other field of the model is ignored.
         */
        override fun mapToDeleteQuery(item: LabTaskTest): DeleteQuery {
            val deleteQueryBuilder = DeleteQuery.builder().table(TABLE_NAME)
            deleteQueryBuilder.where("$ID_COL = ?")
            deleteQueryBuilder.whereArgs(item.id)
            return deleteQueryBuilder.build()
        }
    }
}
