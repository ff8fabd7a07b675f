/*
 * Persists SkillType objects in their own SQLite table through StorIO by handing BaseDao a put, a
 * get and a delete resolver. Writes map an object to ContentValues and update the row whose id
 * matches. Reads rebuild the object column by column, and deletes remove the row by id. The
 * companion constants tie together the CREATE statement, the writer and the reader.
 */
package app.storage.skills

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import app.storage.tables.getString
import com.branera.core.model.profile.skills.SkillType
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class SkillTypeDao(storIO: StorIOSQLite) : BaseDao<SkillType>(storIO, SkillType::class.java, SkillTypePutResolver(), SkillTypeGetResolver(), SkillTypeDeleteResolver()) {
    override val tableName: String = TABLE_NAME

    /**
     * Upgrading from any version below 33 drops the table and recreates it empty. For example, 30
     * to 35 wipes the rows, while 33 to 35 changes nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Tables from before schema version 33 are dropped and recreated
        if (oldVersion < 33) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The same column set is returned for every version passed in.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(TABLE_NAME)
                .idColumn(ID_COL)
                .textColumn(NAME_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .textColumn(URL_COL)
                .build()
    }

    /**
     * Renaming a constant changes what the schema and every resolver address at once, but existing
     * tables keep their old columns.
     */
    companion object {
        const val TABLE_NAME = "skilltypes"
        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val URL_COL = "url"
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class SkillTypePutResolver : ContentValuesPutResolver<SkillType>() {
        override fun mapToContentValues(`object`: SkillType): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ID_COL, `object`.id)
            putString(contentValues, NAME_COL, `object`.name)
            // Timestamps are stored as toString text and parsed back with parseDateTime when read.
            putString(contentValues, CREATED_AT_COL, `object`.createdAt?.toString())
            putString(contentValues, UPDATED_AT_COL, `object`.updatedAt?.toString())
            // Unlike its neighbours, deletedAt uses ContentValues.put directly, which records an
            // explicit null when deletedAt is null.
            contentValues.put(DELETED_AT_COL, `object`.deletedAt?.toString())
            putString(contentValues, URL_COL, `object`.url)
            return contentValues
        }

        /**
         * The insert names only the table; the values come from mapToContentValues.
         */
        override fun mapToInsertQuery(`object`: SkillType): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * The update is matched only on the id column, with the id passed as a bound argument.
         */
        override fun mapToUpdateQuery(`object`: SkillType): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(`object`.id)
                    .build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class SkillTypeGetResolver : DateTimeGetResolver<SkillType>() {
        /**
         * Every constructor field comes from the column of the same constant, and the dates are
         * parsed with the inherited parseDateTime.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): SkillType {
            return SkillType(
                    id = getString(cursor, ID_COL),
                    name = getString(cursor, NAME_COL),
                    createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                    updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                    url = getString(cursor, URL_COL)
            )
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class SkillTypeDeleteResolver : LegacyDeleteResolver<SkillType>() {
        /**
         * Removes the row whose id column equals the object's id.
         */
        override fun mapToDeleteQuery(`object`: SkillType): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(`object`.id)
                    .build()
        }
    }
}
