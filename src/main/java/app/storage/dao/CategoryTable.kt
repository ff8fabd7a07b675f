/*
 * Maps Category objects to rows of the "category" SQLite table through StorIO resolvers that
 * BaseDao receives at construction. On write, the put resolver turns a Category into ContentValues
 * and matches an existing row by uid. On read, the get resolver builds a fresh Category from a
 * cursor, parsing the two date columns. The delete resolver removes the row with the same uid. The
 * companion object's column names are shared by the schema builder and every query, so these parts
 * stay in step only through those constants.
 */
package app.storage.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.core.model.Category
import org.joda.time.DateTime
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
class CategoryTable(storIOSQLite: StorIOSQLite) : BaseDao<Category>(
        storIOSQLite,
        Category::class.java,
        CategoryPutResolver(),
        CategoryGetResolver(),
        CategoryDeleteResolver()
) {
    /**
     * Same constant the resolvers use for their queries, so the name BaseDao sees matches the
     * table they touch.
     */
    override val tableName = TABLE_NAME

    /**
     * Ignores oldVersion and runs only the create statement built for newVersion; no per-version
     * migration steps happen here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            db.execSQL(createTableQuery(newVersion))

    /**
     * The version argument is not read, so every version gets the same schema: uid as primary key,
     * id as integer, all other columns as text.
     */
    override fun createTableQuery(version: Int) = Schema.builder()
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
    class CategoryPutResolver: DefaultPutResolver<Category>() {
        // Names only the table; the columns and values for the insert come from
        // mapToContentValues.
        override fun mapToInsertQuery(category: Category) =
                InsertQuery.builder().table(TABLE_NAME)
                        .build()

        // Dates are stored as DateTime.toString() text so the get resolver can read them back with
        // DateTime.parse; a null date leaves its column out instead of writing null.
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

        // Matches on uid, the primary key, so a put of a Category whose uid already exists targets
        // that row.
        override fun mapToUpdateQuery(category: Category): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .apply {
                        where("$UID_COL = ?")
                        whereArgs(category.uid)
                    }
                    .build()
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class CategoryGetResolver: DefaultGetResolver<Category>() {
        /**
         * Columns are read by name through the getString and getInt helpers, so column order in
         * the table does not matter.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor) = Category().apply {
            uid = getString(cursor, UID_COL)
            id = getInt(cursor, ID_COL)
            name = getString(cursor, NAME_COL)
            // Dates that can't be parsed fall back to the current time
            val createdAtText = getString(cursor, CREATED_AT_COL)
            // Because the fallback is the time of reading, two reads of a row with a bad date give
            // different values, and a later put writes that time back.
            createdAt = try {
                DateTime.parse(createdAtText)
            } catch (e: Exception) {
                DateTime.now()
            }
            val updatedAtText = getString(cursor, UPDATED_AT_COL)
            updatedAt = try {
                DateTime.parse(updatedAtText)
            } catch (e: Exception) {
                DateTime.now()
            }
            description = getString(cursor, DESCRIPTION_COL)
            imageUrlPath = getString(cursor, IMAGE_URL_PATH_COL)
            imageCachePath = getString(cursor, IMAGE_CACHE_PATH_COL)
        }
    }

    @Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
    class CategoryDeleteResolver: DefaultDeleteResolver<Category>() {
        /**
         * Deletes by uid alone, so the other fields of the passed Category play no part.
         */
        override fun mapToDeleteQuery(category: Category) = DeleteQuery.builder()
                .table(TABLE_NAME)
                .apply {
                    where("$UID_COL = ?")
                    whereArgs(category.uid)
                }
                .build()
    }

    /**
     * Renaming any of these changes the created column name and the queries together, and rows in
     * an existing table under the old name would no longer match.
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
