/*
 * Persists SkillType objects in their own table using the same StorIO pattern as the skill level
 * table. BaseTable receives three nested resolvers. The put resolver maps fields to ContentValues
 * with an insert and an id-matched update. The get resolver maps a cursor row back to an object.
 * The delete resolver deletes by id. The table's own findById and deleteById build id queries for
 * the inherited getAll and delete, and the companion object supplies the table and column names.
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
import com.branera.core.model.profile.skills.SkillType
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getString

/**
 * Every read and write for this entity goes through the resolvers passed to BaseTable here.
 */
class SkillTypeTable(storIO: StorIOSQLite) : BaseTable<SkillType>(storIO, SkillType::class.java, SkillTypePutResolver(), SkillTypeGetResolver(), SkillTypeDeleteResolver()) {
    override val tableName: String = TABLE_NAME

    /**
     * Any schema older than 33 is dropped and recreated, which discards its rows. Schemas at 33 or
     * above are left as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 33) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not consulted, so every caller gets the same column layout.
     */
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
     * A null id short-circuits to null. Otherwise the query returns at most one row, and no match
     * gives null through firstOrNull.
     */
    fun findById(id: String?): SkillType? {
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
     * Passing null skips the delete entirely.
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

    class SkillTypePutResolver : BasePutResolver<SkillType>() {
        /**
         * The date fields are stored as their toString text, which the get resolver's
         * parseDateTime has to read back.
         */
        override fun mapToContentValues(skillType: SkillType): ContentValues {
            val values = ContentValues()
            values.put(ID_COL, skillType.id)
            putIfNotNull(values, NAME_COL, skillType.name)
            putIfNotNull(values, CREATED_AT_COL, skillType.createdAt?.toString())
            putIfNotNull(values, UPDATED_AT_COL, skillType.updatedAt?.toString())
            // deletedAt is always put, even when null. An update then writes NULL and can clear an
            // earlier deletion time.
            values.put(DELETED_AT_COL, skillType.deletedAt?.toString())
            putIfNotNull(values, URL_COL, skillType.url)

            return values
        }

        /**
         * The insert builder carries only the table name; the row's values come from
         * mapToContentValues.
         */
        override fun mapToInsertQuery(skillType: SkillType): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(skillType: SkillType): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(skillType.id)
                    .build()
        }
    }

    /**
     * The arguments are positional and must follow the SkillType constructor order: id, name,
     * three timestamps, then url.
     */
    class SkillTypeGetResolver : BaseGetResolver<SkillType>() {
        override fun mapFromCursor(storIO: StorIOSQLite, cursor: Cursor): SkillType {
            return SkillType(
                    getString(cursor, ID_COL),
                    getString(cursor, NAME_COL),
                    parseDateTime(getString(cursor, CREATED_AT_COL)),
                    parseDateTime(getString(cursor, UPDATED_AT_COL)),
                    parseDateTime(getString(cursor, DELETED_AT_COL)),
                    getString(cursor, URL_COL))
        }
    }

    /**
     * The delete is matched only on the object's id.
     */
    class SkillTypeDeleteResolver : BaseDeleteResolver<SkillType>() {
        override fun mapToDeleteQuery(skillType: SkillType): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(skillType.id)
                    .build()
        }
    }

    /**
     * The table and column names are shared by the schema, the queries and the resolvers, so
     * changing one changes all three.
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
}
