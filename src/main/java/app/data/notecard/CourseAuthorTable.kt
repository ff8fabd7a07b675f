/*
 * Stores CourseAuthor entries in the courseauthor table through StorIO, keyed by each entry's
 * authorId. The put resolver writes the id, the trimmed author name and the selected flag. The get
 * resolver rebuilds a CourseAuthor from those three columns, and the delete resolver removes rows
 * by id. getAll returns every row sorted by name.
 */
package app.data.notecard

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BaseTable
import app.storage.tables.getBoolean
import app.storage.tables.getString
import com.branera.branera.model.CourseAuthor
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

/**
 *  Table model for course authors
 */
class CourseAuthorTable(storIOSQLite: StorIOSQLite) : BaseTable<CourseAuthor>(
    storIOSQLite,
    CourseAuthor::class.java,
    CourseAuthorPutResolver(),
    CourseAuthorGetResolver(),
    CourseAuthorDeleteResolver()
) {
    companion object {
        const val TABLE_NAME = "courseauthor"

        const val ID_COL            = "id"
        const val AUTHOR_COL       = "author"
        const val SELECTED_COL    = "selected"
    }

    override val tableName: String
        get() = CourseAuthorTable.TABLE_NAME

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only installs below version 19 create the table here; from 19 on the table already
        // exists and nothing runs.
        if (oldVersion < 19) {
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * Sorts ascending by the trimmed name the put resolver stores, so surrounding spaces in the
     * source value do not change the order.
     */
    override fun getAll(): List<CourseAuthor> {

        val query = Query.builder().table(TABLE_NAME)
                .orderBy("$AUTHOR_COL ASC")

        return getItems(query.build())
    }

    override fun createTableQuery(version: Int): String {
        return Schema.builder()
                .tableName(TABLE_NAME)
                .primaryKey(ID_COL)
                .textColumn(AUTHOR_COL)
                .booleanColumn(SELECTED_COL)
                .build()
    }

    /**
     * StorIO's DefaultPutResolver looks for a row matching the update query's where clause and
     * updates it if found or inserts otherwise, so putting an existing authorId overwrites that
     * row.
     */
    class CourseAuthorPutResolver : DefaultPutResolver<CourseAuthor>() {

        override fun mapToContentValues(courseAuthor: CourseAuthor): ContentValues {
            val contentValues = ContentValues()

            // The id column holds authorId, which the update and delete queries also match on.
            contentValues.put(ID_COL, courseAuthor.authorId)

            // A null author stays null; otherwise leading and trailing whitespace is removed
            // before storing.
            val trimmedAuthor = courseAuthor.author?.trim()
            contentValues.put(AUTHOR_COL, trimmedAuthor)

            contentValues.put(SELECTED_COL, courseAuthor.selected)
            return contentValues
        }

        override fun mapToInsertQuery(courseAuthor: CourseAuthor): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(courseAuthor: CourseAuthor): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(courseAuthor.authorId)
                    .build()
        }


    }

    class CourseAuthorGetResolver : DefaultGetResolver<CourseAuthor>() {

        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CourseAuthor {

            var id              = getString(cursor, ID_COL)
            val author          = getString(cursor, AUTHOR_COL)
            val selected        = getBoolean(cursor, SELECTED_COL)

            return CourseAuthor(id, author, selected)

        }

    }

    class CourseAuthorDeleteResolver : DefaultDeleteResolver<CourseAuthor>() {
        /**
         * Matches on authorId alone, the same key mapToUpdateQuery uses.
         */
        override fun mapToDeleteQuery(courseAuthor: CourseAuthor): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(courseAuthor.authorId)
                    .build()
        }
    }

}
