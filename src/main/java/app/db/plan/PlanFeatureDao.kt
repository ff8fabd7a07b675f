/*
 * Stores PlanFeature rows in a SQLite table through StorIO by giving BaseDao a put, a get and a
 * delete resolver. The put resolver turns an item into ContentValues plus insert and update
 * queries. The get resolver rebuilds an item from one cursor row, and the delete resolver targets
 * a row by id. All three share the companion object's column names, so a rename made there stays
 * in step with the table that createTableQuery builds.
 */
package app.db.plan

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.dao.DateTimeGetResolver
import app.storage.dao.LegacyDeleteResolver
import com.branera.core.model.plans.PlanFeature
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import app.storage.tables.getString
import app.storage.tables.getInt

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class PlanFeatureDao(storIOSQLite: StorIOSQLite) : BaseDao<PlanFeature>(storIOSQLite, PlanFeature::class.java, PlanFeaturePutResolver(), PlanFeatureGetResolver(), PlanFeatureDeleteResolver()) {
    override val tableName: String = TABLE_NAME

    /**
     * Any database older than version 54 has this table dropped and rebuilt from the current
     * schema, which discards its stored rows; for example, an upgrade from 53 rebuilds it, while
     * one from 54 leaves it untouched.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 54) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * id is an integer primary key, which lets update and delete match a single row; the other
     * four fields are stored as text.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.createTable()
            .tableName(TABLE_NAME)
            .integerPrimaryKey(ID_COL)
            .textColumn(TITLE_COL)
            .textColumn(PAID_COL)
            .textColumn(FREE_COL)
            .textColumn(DESCRIPTION_COL)
            .build()
    }


    companion object {
        const val TABLE_NAME = "planFeatures"
        const val ID_COL = "id"
        const val TITLE_COL = "title"
        const val PAID_COL = "paid"
        const val FREE_COL = "free"
        const val DESCRIPTION_COL = "description"
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class PlanFeaturePutResolver : ContentValuesPutResolver<PlanFeature>() {
        /**
         * id is written with ContentValues.put directly, while the text fields go through the
         * putString helper; every key must equal a column created above.
         */
        override fun mapToContentValues(item: PlanFeature): ContentValues {
            val contentValues = ContentValues()

            contentValues.put(ID_COL, item.id)
            putString(contentValues, TITLE_COL, item.title)
            putString(contentValues, PAID_COL, item.paid)
            putString(contentValues, FREE_COL, item.free)
            putString(contentValues, DESCRIPTION_COL, item.description)

            return contentValues
        }

        /**
         * The insert query names only the table; the values written come from mapToContentValues.
         */
        override fun mapToInsertQuery(item: PlanFeature): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        /**
         * Updates match on id alone, so an item whose id has no row affects zero rows.
         */
        override fun mapToUpdateQuery(item: PlanFeature): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("${ID_COL} = ?")
                .whereArgs(item.id)
                .build()
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class PlanFeatureGetResolver : DateTimeGetResolver<PlanFeature>() {
        /**
         * Constructor arguments are positional, so their order must follow PlanFeature's parameter
         * list rather than the table's column order.
         */
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): PlanFeature {
            return PlanFeature(
                getInt(cursor, ID_COL), // id
                getString(cursor, TITLE_COL), // title
                getString(cursor, PAID_COL), // paid
                getString(cursor, FREE_COL), // free
                getString(cursor, DESCRIPTION_COL) // description
            )
        }
    }


    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class PlanFeatureDeleteResolver : LegacyDeleteResolver<PlanFeature>() {
        /**
         * Deletion needs only the item's id; its other fields are not consulted.
         */
        override fun mapToDeleteQuery(item: PlanFeature): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("${ID_COL} = ?")
                .whereArgs(item.id)
                .build()
        }
    }
}
