/*
 * Maps CourseAuthor objects to and from the courseauthor SQLite table through StorIO. The class
 * hands three nested resolvers to BaseDao: the put resolver turns an object into column values and
 * the queries that target its row, the get resolver rebuilds an object from a cursor row, and the
 * delete resolver targets a row by author id. The id, author and selected constants are shared by
 * the schema, the resolvers and the getAll sort, so changing one changes every use together.
 */
package app.data.local.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.tables.getBoolean
import app.storage.tables.getString
import com.branera.branera.model.CourseAuthor
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
class CourseAuthorTable(storIOSQLite: StorIOSQLite) : BaseDao<CourseAuthor>(
    storIOSQLite,
    CourseAuthor::class.java,
    CourseAuthorTable.CourseAuthorPutResolver(),
    CourseAuthorTable.CourseAuthorGetResolver(),
    CourseAuthorTable.CourseAuthorDeleteResolver()
) {

    companion object {
        const val TABLE_NAME = "courseauthor"

        const val ID_COL = "id"
        const val AUTHOR_COL = "author"
        const val SELECTED_COL = "selected"
    }

    override val tableName = TABLE_NAME
    /**
     * Reads every row with no filter, sorted by author text ascending; for example, rows "Baker"
     * and "Adams" come back with Adams first.
     */
    override fun getAll() = getByQuery(
        Query.builder()
            .table(TABLE_NAME)
            .orderBy("$AUTHOR_COL ASC")
            .build()
    )

    /**
     * The version argument is not used, so the same three-column schema is built for every
     * version.
     */
    override fun createTableQuery(version: Int) = Schema.builder()
        .tableName(TABLE_NAME)
        .idColumn(ID_COL)
        .textColumn(AUTHOR_COL)
        .booleanColumn(SELECTED_COL)
        .build()

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when {
            // Only upgrades from a version below 19 create the table; from 19 onward the when has
            // no matching branch and nothing runs.
            oldVersion < 19 -> db.execSQL(createTableQuery(newVersion))
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
    class CourseAuthorPutResolver : DefaultPutResolver<CourseAuthor>() {

        /**
         * The insert names only the table; the row content comes from mapToContentValues.
         */
        override fun mapToInsertQuery(obj: CourseAuthor) = InsertQuery.builder()
            .table(TABLE_NAME)
            .build()

        /**
         * Matches on authorId, the same value written to the id column, so updates and deletes
         * reach the row a put created.
         */
        override fun mapToUpdateQuery(obj: CourseAuthor) = UpdateQuery.builder()
            .table(TABLE_NAME)
            .where("$ID_COL = ?")
            .whereArgs(*arrayOf(obj.authorId))
            .build()

        override fun mapToContentValues(obj: CourseAuthor) = ContentValues()
            .apply {
                put(ID_COL, obj.authorId)
                // Author text is stored trimmed, so " Adams " is saved as "Adams"; a null author
                // is stored as null.
                put(AUTHOR_COL, obj.author?.trim())
                put(SELECTED_COL, obj.selected)
            }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
    class CourseAuthorGetResolver : DefaultGetResolver<CourseAuthor>() {
        /**
         * Columns are read by name and passed in the constructor's order of id, author and
         * selected, so this must follow any change to CourseAuthor's parameters.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor) = CourseAuthor(
            getString(cursor, ID_COL),
            getString(cursor, AUTHOR_COL),
            getBoolean(cursor, SELECTED_COL)
        )
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
    class CourseAuthorDeleteResolver : DefaultDeleteResolver<CourseAuthor>() {

        /**
         * Deletes by author id, the same key the update query uses.
         */
        override fun mapToDeleteQuery(obj: CourseAuthor) = DeleteQuery.builder()
            .table(TABLE_NAME)
            .where("$ID_COL = ?")
            .whereArgs(*arrayOf(obj.authorId))
            .build()
    }
}
