package app.data.local.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.legacydb.Schema
import app.storage.dao.BaseDao
import com.branera.branera.model.CourseAuthor

/**
 * Stores one row per course author, keyed by authorId, with a selected flag.
 */
@Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
class CourseAuthorTable(storIOSQLite: h.e.a.f.c) : BaseDao<CourseAuthor>(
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

    override fun getTableName() = TABLE_NAME
    /**
     * The "author ASC" clause returns authors sorted by name.
     */
    override fun getAll() = getByQuery(
        h.e.a.f.f.c.a()
            .a(TABLE_NAME)
            .c("$AUTHOR_COL ASC")
            .a()
    )

    override fun createTableSql(version: Int) = Schema.builder()
        .tableName(TABLE_NAME)
        .idColumn(ID_COL)
        .textColumn(AUTHOR_COL)
        .booleanColumn(SELECTED_COL)
        .build()

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when {
            // Only databases older than version 19 lack this table. An upgrade from 18 creates it,
            // while one from 19 or later leaves existing rows untouched.
            oldVersion < 19 -> db.execSQL(createTableSql(newVersion))
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
    class CourseAuthorPutResolver : h.e.a.f.e.c.a<CourseAuthor>() {

        override fun mapToInsertQuery(obj: CourseAuthor) = h.e.a.f.f.b.b()
            .a(TABLE_NAME)
            .a()

        /**
         * Update and delete both match the row on authorId, which is stored in the id column.
         */
        override fun mapToUpdateQuery(obj: CourseAuthor) = h.e.a.f.f.e_2.b()
            .a(TABLE_NAME)
            .b("$ID_COL = ?")
            .c(*arrayOf(obj.authorId))
            .a()

        override fun mapToContentValues(obj: CourseAuthor) = ContentValues()
            .apply {
                put(ID_COL, obj.authorId)
                // Author names are stored trimmed, and a null name stays null.
                put(AUTHOR_COL, obj.author?.trim())
                put(SELECTED_COL, obj.selected)
            }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
    class CourseAuthorGetResolver : h.e.a.f.e.b.a<CourseAuthor>() {
        override fun mapFromCursor(storIOSQLite: h.e.a.f.c, cursor: Cursor) = CourseAuthor(
            cursor.getNullableString(ID_COL),
            cursor.getNullableString(AUTHOR_COL),
            cursor.getBoolean(SELECTED_COL)
        )
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher", ReplaceWith(""))
    class CourseAuthorDeleteResolver : h.e.a.f.e.a.a<CourseAuthor>() {

        override fun mapToDeleteQuery(obj: CourseAuthor) = h.e.a.f.f.a.b()
            .a(TABLE_NAME)
            .b("$ID_COL = ?")
            .c(*arrayOf(obj.authorId))
            .a()
    }
}
