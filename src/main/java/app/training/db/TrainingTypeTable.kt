/*
 * Maps TrainingType objects to and from the SQLite table trainingTypes through StorIO. The three
 * resolvers passed to BaseTable do the mapping: they turn an item into insert, update and delete
 * queries plus column values, and turn a cursor row back into an item. findById and deleteById
 * build id-matched queries for the inherited query and delete calls. Dates are written as toString
 * text and read back through parseDateTime, so the two must agree on one text format.
 */
package app.training.db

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
import com.branera.core.model.profile.trainings.TrainingType
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getString

class TrainingTypeTable(storIO: StorIOSQLite) : BaseTable<TrainingType>(storIO, TrainingType::class.java,
        TrainingTypePutResolver(),
        TrainingTypeGetResolver(),
        TrainingTypeDeleteResolver()) {
    /**
     * Every query, the schema and both mappings use these names. Renaming a constant therefore
     * changes the column name only in newly created tables; existing tables keep the old name
     * unless onUpgrade recreates them.
     */
    companion object {
        const val TABLE_NAME = "trainingTypes"

        const val ID_COL = "id"
        const val NAME_COL = "name"
        const val DESCRIPTION_COL = "description"
        const val CREATED_AT_COL = "createdAt"
        const val UPDATED_AT_COL = "updatedAt"
        const val DELETED_AT_COL = "deletedAt"
        const val URL_COL = "url"
    }

    override val tableName: String = TABLE_NAME

    // Tables from schema versions before 34 are dropped and recreated.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only upgrades starting below 34 take this branch, and they discard every stored row. An
        // upgrade from 33 drops the table and rebuilds it empty, while one from 34 or later
        // changes nothing, so a later schema change needs its own branch here.
        if (oldVersion < 34) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not read, so every version gets the same seven columns: id as
     * primary key and the rest as text.
     */
    override fun createTableQuery(version: Int): String =
            Schema.tableBuilder()
            .tableName(TABLE_NAME)
                    .primaryKey(ID_COL)
                    .textColumn(NAME_COL)
                    .textColumn(DESCRIPTION_COL)
                    .textColumn(CREATED_AT_COL)
                    .textColumn(UPDATED_AT_COL)
                    .textColumn(DELETED_AT_COL)
                    .textColumn(URL_COL)
                    .build()

    /**
     * A null id returns null without touching the database; otherwise at most one row is read, and
     * firstOrNull yields null when none matches.
     */
    fun findById(id: String?): TrainingType? {
        return if (id != null) {
            val query = Query.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(id)
                    .limit(1)
                    .build()

            query(query).firstOrNull()
        } else {
            null
        }
    }

    /**
     * A null id is ignored; an id with no matching row deletes nothing.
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

    class TrainingTypePutResolver : BasePutResolver<TrainingType>() {
        override fun mapToInsertQuery(item: TrainingType): InsertQuery =
                InsertQuery.builder()
                        .table(TABLE_NAME)
                        .build()

        override fun mapToUpdateQuery(item: TrainingType): UpdateQuery =
                UpdateQuery.builder()
                        .table(TABLE_NAME)
                        .where("$ID_COL = ?")
                        .whereArgs(item.id)
                        .build()

        /**
         * id and deletedAt go through plain put, which stores a null as SQL NULL, while the other
         * fields go through putIfNotNull.
         */
        override fun mapToContentValues(item: TrainingType): ContentValues {
            val contentValues = ContentValues()
            with(item) {
                contentValues.put(ID_COL, id)
                putIfNotNull(contentValues, NAME_COL, name)
                putIfNotNull(contentValues, DESCRIPTION_COL, description)
                putIfNotNull(contentValues, CREATED_AT_COL, createdAt?.toString())
                putIfNotNull(contentValues, UPDATED_AT_COL, updatedAt?.toString())
                contentValues.put(DELETED_AT_COL, deletedAt?.toString())
                putIfNotNull(contentValues, URL_COL, url)
            }

            return contentValues
        }
    }

    class TrainingTypeGetResolver : BaseGetResolver<TrainingType>() {
        /**
         * Each column is read by name, so the cursor must include all seven columns; the three
         * timestamps pass through parseDateTime to undo the toString used on write.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): TrainingType =
                TrainingType(
                        id = getString(cursor, ID_COL),
                        name = getString(cursor, NAME_COL),
                        description = getString(cursor, DESCRIPTION_COL),
                        createdAt = parseDateTime(getString(cursor, CREATED_AT_COL)),
                        updatedAt = parseDateTime(getString(cursor, UPDATED_AT_COL)),
                        deletedAt = parseDateTime(getString(cursor, DELETED_AT_COL)),
                        url = getString(cursor, URL_COL)
                )
    }

    class TrainingTypeDeleteResolver : BaseDeleteResolver<TrainingType>() {
        /**
         * Only item.id decides which row is removed; the item's other fields play no part.
         */
        override fun mapToDeleteQuery(item: TrainingType): DeleteQuery =
                DeleteQuery.builder()
                        .table(TABLE_NAME)
                        .where("$ID_COL = ?")
                        .whereArgs(item.id)
                        .build()
    }

}
