package app.storage.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.legacydb.Schema
import com.branera.core.model.Category

@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
class CategoryTable(storIOSQLite: h.e.a.f.c) : BaseDao<Category>(
        storIOSQLite,
        Category::class.java,
        CategoryPutResolver(),
        CategoryGetResolver(),
        CategoryDeleteResolver()
) {
    override val tableName = TABLE_NAME

    /**
     * oldVersion is ignored: every upgrade just runs the create statement again.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            db.execSQL(createTableSql(newVersion))

    /**
     * uid is the primary key that update and delete match on; id is a separate integer column.
     */
    override fun createTableSql(version: Int) = Schema.builder()
            .createTable(TABLE_NAME, true)
            .primaryKey(UID_COL)
            .intColumn(ID_COL)
            .textColumn(NAME_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(UPDATED_AT_COL)
            .textColumn(DESCRIPTION_COL)
            .textColumn(IMAGE_URL_PATH_COL)
            .textColumn(IMAGE_CACHE_PATH_COL)
            .build()

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class CategoryPutResolver: h.e.a.f.e.c.a<Category>() {
        override fun mapToInsertQuery(category: Category) =
                h.e.a.f.f.b.b().a(TABLE_NAME)
                        .a()

        // Dates are put only when set, as toString() text; the other columns are put
        // unconditionally.
        override fun mapToContentValues(category: Category) = ContentValues().apply {
            put(UID_COL, category.uid)
            put(ID_COL, category.id)
            put(NAME_COL, category.name)
            category.createdAt?.let { put(CREATED_AT_COL, it.toString()) }
            category.updatedAt?.let { put(UPDATED_AT_COL, it.toString()) }
            put(DESCRIPTION_COL, category.description)
            put(IMAGE_URL_PATH_COL, category.imageUrlPath)
            put(IMAGE_CACHE_PATH_COL, category.imageCachePath)
        }

        override fun mapToUpdateQuery(category: Category): h.e.a.f.f.e_2 {
            return h.e.a.f.f.e_2.b()
                    .a(TABLE_NAME)
                    .apply {
                        // Match by primary key uid alone, so an update changes at most one row.
                        b("$UID_COL = ?")
                        c(category.uid)
                    }
                    .a()
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class CategoryGetResolver: h.e.a.f.e.b.a<Category>() {
        override fun mapFromCursor(storIOSQLite: h.e.a.f.c, cursor: Cursor) = Category().apply {
            uid = BaseDao.getString(cursor, UID_COL)
            id = BaseDao.getInt(cursor, ID_COL)
            name = BaseDao.getString(cursor, NAME_COL)
            // Dates that can't be parsed fall back to the current time
            val createdAtText = BaseDao.getString(cursor, CREATED_AT_COL)
            createdAt = try {
                q.b.a.b.A0(createdAtText)
            } catch (e: Exception) {
                q.b.a.b.x0()
            }
            val updatedAtText = BaseDao.getString(cursor, UPDATED_AT_COL)
            updatedAt = try {
                q.b.a.b.A0(updatedAtText)
            } catch (e: Exception) {
                q.b.a.b.x0()
            }
            description = BaseDao.getString(cursor, DESCRIPTION_COL)
            imageUrlPath = BaseDao.getString(cursor, IMAGE_URL_PATH_COL)
            imageCachePath = BaseDao.getString(cursor, IMAGE_CACHE_PATH_COL)
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class CategoryDeleteResolver: h.e.a.f.e.a.a<Category>() {
        override fun mapToDeleteQuery(category: Category) = h.e.a.f.f.a.b()
                .a(TABLE_NAME)
                .apply {
                    // Same uid match as the update, so a delete removes at most one row.
                    b("$UID_COL = ?")
                    c(category.uid)
                }
                .a()
    }

    /**
     * These strings are the stored table and column names; renaming one stops queries matching
     * rows already on disk.
     */
    companion object {
        const val TABLE_NAME = "category"
        const val UID_COL = "uid"
        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DESCRIPTION_COL = "description"
        const val IMAGE_URL_PATH_COL = "imageUrlPath"
        const val IMAGE_CACHE_PATH_COL = "imageCachePath"
    }
}
