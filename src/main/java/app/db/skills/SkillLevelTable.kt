/*
 * Stores SkillLevel objects as rows of a SQLCipher-backed table through StorIO. The table class
 * passes its three nested resolvers to BaseTable. The put resolver turns an object into
 * ContentValues and into insert and update queries. The get resolver rebuilds an object from one
 * cursor row. The delete resolver targets a row by its id. findById and deleteById build their own
 * id-keyed queries and run them through the inherited getAll and delete. The schema, the queries
 * and the resolvers all use the column names kept in the companion object.
 */
package app.db.skills

import android.content.ContentValues
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.storio.Schema
import app.storage.tables.BaseDeleteResolver
import app.storage.tables.BaseGetResolver
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import com.branera.core.model.profile.skills.SkillLevel
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getString

/**
 * The resolvers are created once per table instance and handed to the base class, so every get,
 * put and delete on this table goes through them.
 */
class SkillLevelTable(storIO: StorIOSQLite) : BaseTable<SkillLevel>(storIO, SkillLevel::class.java, SkillLevelPutResolver(), SkillLevelGetResolver(), SkillLevelDeleteResolver()) {
    override val tableName: String = TABLE_NAME

    /**
     * Only databases older than schema 33 are rebuilt, and the rebuild drops all stored rows. For
     * example, going from 32 to 40 recreates the table empty, while going from 33 to 40 leaves it
     * untouched. Later column changes need their own branch here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 33) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        return Schema.table()
                .tableName(tableName)
                .column(ID_COL)
                .textColumn(NAME_COL)
                .textColumn(CREATED_AT_COL)
                .textColumn(UPDATED_AT_COL)
                .textColumn(DELETED_AT_COL)
                .textColumn(URL_COL)
                .build()
    }

    /**
     * A null id returns null without touching the database. Because of the limit, a duplicated id
     * still yields a single object, and firstOrNull returns null when no row matches.
     */
    fun findById(id: String?): SkillLevel? {
        if (id != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(id)
                    .limit(1)
                    .build()

            val results = getAll(query)
            return results.firstOrNull()
        }
        return null
    }

    /**
     * A null id does nothing. Otherwise this removes every row whose id column matches.
     */
    fun deleteById(id: String?) {
        if (id != null) {
            val query = DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(id)
                    .build()
            delete(query)
        }
    }

    /**
     * The insert and update queries only name the table and the target row. The column data comes
     * from mapToContentValues.
     */
    class SkillLevelPutResolver : BasePutResolver<SkillLevel>() {
        override fun mapToContentValues(skillLevel: SkillLevel): ContentValues {
            val values = ContentValues()
            values.put(ID_COL, skillLevel.id)
            putIfNotNull(values, NAME_COL, skillLevel.name)
            putIfNotNull(values, CREATED_AT_COL, skillLevel.createdAt?.toString())
            putIfNotNull(values, UPDATED_AT_COL, skillLevel.updatedAt?.toString())
            // Unlike the putIfNotNull calls around it, this always puts the key. A null deletedAt
            // is therefore written as SQL NULL, and an update clears an earlier deletion time.
            values.put(DELETED_AT_COL, skillLevel.deletedAt?.toString())
            putIfNotNull(values, URL_COL, skillLevel.url)

            return values
        }

        override fun mapToInsertQuery(skillLevel: SkillLevel): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        /**
         * The update is matched by id, so it touches the row whose id equals the object's own id.
         */
        override fun mapToUpdateQuery(skillLevel: SkillLevel): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(skillLevel.id)
                    .build()
        }
    }

    /**
     * The arguments are positional, so their order must match the SkillLevel constructor. The
     * timestamp columns are read back as strings and parsed, mirroring the toString calls in the
     * put resolver.
     */
    class SkillLevelGetResolver : BaseGetResolver<SkillLevel>() {
        override fun mapFromCursor(storIO: StorIOSQLite, cursor: Cursor): SkillLevel {
            return SkillLevel(
                    getString(cursor, ID_COL),
                    getString(cursor, NAME_COL),
                    parseDateTime(getString(cursor, CREATED_AT_COL)),
                    parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    parseDateTime(getString(cursor, DELETED_AT_COL)),
                    getString(cursor, URL_COL))
        }
    }

    /**
     * Deleting an object removes rows by its id alone; no other field is compared.
     */
    class SkillLevelDeleteResolver : BaseDeleteResolver<SkillLevel>() {
        override fun mapToDeleteQuery(skillLevel: SkillLevel): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(skillLevel.id)
                    .build()
        }
    }

    /**
     * These names are used as SQL identifiers and as ContentValues keys. Renaming one changes the
     * schema, which onUpgrade does not rebuild for versions 33 and later.
     */
    companion object {
        const val TABLE_NAME = "skilllevels"
        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val URL_COL = "url"
    }
}
