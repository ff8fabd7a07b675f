/*
 * Keeps plan features through StorIO in an SQLite table with an integer id and four text columns:
 * title, paid, free and description. The table class defines the schema and drops and recreates
 * the table on upgrades from before version 54. It also exposes the full list sorted by id. Its
 * nested resolvers convert between PlanFeature objects and rows, and both writes and deletes
 * locate a row by id. The companion constants hold the table and column names that every part
 * uses.
 */
package app.plans.storage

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
import com.branera.core.model.plans.PlanFeature
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import app.storage.tables.getString
import app.storage.tables.getInt

class PlanFeatureTable(storIOSQLite: StorIOSQLite) : BaseTable<PlanFeature>(storIOSQLite, PlanFeature::class.java, PlanFeaturePutResolver(), PlanFeatureGetResolver(), PlanFeatureDeleteResolver()) {

    // Databases older than schema version 54 get this table dropped and created again.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 54) {
            // tableName resolves to TABLE_NAME through the getter below, so this drops the same
            // table that createTableQuery then rebuilds, leaving it empty.
            db.execSQL("DROP TABLE IF EXISTS ${tableName}")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        // The version argument is ignored, so the recreate in onUpgrade always produces this
        // layout.
        return Schema.table()
                .tableName(TABLE_NAME)
                .integerIdColumn(ID_COL)
                .textColumn(TITLE_COL)
                .textColumn(PAID_COL)
                .textColumn(FREE_COL)
                .textColumn(DESCRIPTION_COL)
                .build()
    }

    /**
     * The custom getter runs a fresh query on every access instead of caching. Rows come back
     * sorted by ascending id: rows with ids 3, 1 and 2 come back as 1, 2, 3.
     */
    val allFeatures: List<PlanFeature>
        get() {
            val query = Query.builder().table(TABLE_NAME).apply {
                orderBy("$ID_COL ASC")
            }.build()
            return getList(query)
        }

    override val tableName: String
        get() = TABLE_NAME

    class PlanFeaturePutResolver : BasePutResolver<PlanFeature>() {
        override fun mapToContentValues(planFeature: PlanFeature): ContentValues {
            return ContentValues().apply {
                // The id is always put, because the update and delete queries look rows up by it.
                // The remaining fields go through putIfNotNull.
                put(ID_COL, planFeature.id)
                putIfNotNull(this, TITLE_COL, planFeature.title)
                putIfNotNull(this, PAID_COL, planFeature.paid)
                putIfNotNull(this, FREE_COL, planFeature.free)
                putIfNotNull(this, DESCRIPTION_COL, planFeature.description)
            }
        }

        override fun mapToInsertQuery(planFeature: PlanFeature): InsertQuery {
            return InsertQuery.builder().table(TABLE_NAME).build()
        }

        override fun mapToUpdateQuery(planFeature: PlanFeature): UpdateQuery {
            return UpdateQuery.builder().table(TABLE_NAME).apply {
                where("$ID_COL = ?")
                whereArgs(planFeature.id)
            }.build()
        }
    }

    class PlanFeatureGetResolver : BaseGetResolver<PlanFeature>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): PlanFeature {
            return PlanFeature(
                    id = getInt(cursor, ID_COL),
                    title = getString(cursor, TITLE_COL),
                    paid = getString(cursor, PAID_COL),
                    free = getString(cursor, FREE_COL),
                    description = getString(cursor, DESCRIPTION_COL)
            )
        }
    }

    class PlanFeatureDeleteResolver : BaseDeleteResolver<PlanFeature>() {
        override fun mapToDeleteQuery(planFeature: PlanFeature): DeleteQuery {
            return DeleteQuery.builder().table(TABLE_NAME).apply {
                where("$ID_COL = ?")
                // Only the row whose id equals this feature's id is deleted; the other fields play
                // no part in the match.
                whereArgs(planFeature.id)
            }.build()
        }
    }

    companion object {
        const val TABLE_NAME = "planFeatures"
        const val ID_COL = "id"
        const val TITLE_COL = "title"
        const val PAID_COL = "paid"
        const val FREE_COL = "free"
        const val DESCRIPTION_COL = "description"
    }
}
