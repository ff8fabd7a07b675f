/*
 * Stores ratings as rows keyed by entity id, with one column per field and the three score counts
 * flattened out of CoreScore. The put, get and delete resolvers all address a row by entityId.
 * StorIO's default put runs the update query first and falls back to an insert. onUpgrade replaces
 * the whole table for databases older than version 26.
 */
package app.storage.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.storage.storio.Schema
import app.storage.tables.getBoolean
import app.storage.tables.getInt
import app.storage.tables.getString
import com.branera.core.model.ratings.CoreRatings
import com.branera.core.model.ratings.CoreScore
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated("Replaced with db2 Daos that use SqlCipher")
class RatingsDao(storIOSQLite: StorIOSQLite) : BaseDao<CoreRatings>(
    storIOSQLite,
    CoreRatings::class.java,
    RatingsPutResolver(),
    RatingsGetResolver(),
    RatingsDeleteResolver()
) {
    /**
     * Handed to BaseDao so its shared queries target the table the resolvers use.
     */
    override val tableName: String = TABLE_NAME

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drop the table completely and create a fresh one.
        if (oldVersion < 26) {
            // IF EXISTS lets the drop succeed even where no ratings table exists yet; every stored
            // rating is discarded, and any old version of 26 or later leaves the table unchanged.
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    /**
     * The version argument is not used, so the same columns are built for every schema version.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.tableBuilder()
            .tableName(TABLE_NAME)
            .textPrimaryKey(ENTITY_ID_COL)
            .booleanColumn(ARCHIVED_COL)
            .textColumn(CATEGORY_COL)
            .textColumn(ORGANIZATION_COL)
            .intColumn(SCORE_POSITIVE_COL, false)
            .intColumn(SCORE_NEGATIVE_COL, false)
            .intColumn(SCORE_NEUTRAL_COL, false)
            .textColumn(VERSION_COL)
            .build()
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class RatingsPutResolver : DefaultPutResolver<CoreRatings>() {
        /**
         * Table only: StorIO's default put inserts the content values only when the entityId-keyed
         * update changes no row.
         */
        override fun mapToInsertQuery(org: CoreRatings): InsertQuery {
            return InsertQuery.builder()
                .table(TABLE_NAME)
                .build()
        }

        override fun mapToUpdateQuery(org: CoreRatings): UpdateQuery {
            return UpdateQuery.builder()
                .table(TABLE_NAME)
                .where("$ENTITY_ID_COL = ?")
                .whereArgs(org.entityId)
                .build()
        }

        override fun mapToContentValues(org: CoreRatings): ContentValues {
            val values = ContentValues()
            // entityId is the primary key and the key of the update and delete queries, so two
            // ratings with the same entityId share one row and the later put overwrites the
            // earlier.
            values.put(ENTITY_ID_COL, org.entityId)
            values.put(ARCHIVED_COL, org.archived)
            values.put(CATEGORY_COL, org.category)
            values.put(ORGANIZATION_COL, org.organization)
            // The nested score is split into three integer columns, and RatingsGetResolver
            // reassembles them into a new CoreScore.
            values.put(SCORE_POSITIVE_COL, org.score.positive)
            values.put(SCORE_NEGATIVE_COL, org.score.negative)
            values.put(SCORE_NEUTRAL_COL, org.score.neutral)
            values.put(VERSION_COL, org.version)

            return values
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class RatingsGetResolver : DefaultGetResolver<CoreRatings>() {
        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CoreRatings {
            val entityId = getString(cursor, ENTITY_ID_COL)
            // Each getter reads by column name, so the order of these reads need not match the
            // column order set in createTableQuery.
            val archived = getBoolean(cursor, ARCHIVED_COL)
            val category = getString(cursor, CATEGORY_COL)
            val organization = getString(cursor, ORGANIZATION_COL)
            val scoreNeutral = getInt(cursor, SCORE_NEUTRAL_COL)
            val scorePositive = getInt(cursor, SCORE_POSITIVE_COL)
            val scoreNegative = getInt(cursor, SCORE_NEGATIVE_COL)
            // Named arguments pair each column with its field, so the read order above need not
            // match CoreScore's parameter order.
            val coreScore = CoreScore(neutral = scoreNeutral, positive = scorePositive, negative = scoreNegative)
            val version = getInt(cursor, VERSION_COL)

            // Positional arguments: this order must follow the CoreRatings constructor, with
            // entityId passed last.
            return CoreRatings(archived, category, organization, coreScore, version, entityId)
        }
    }

    @Deprecated("Replaced with db2 Daos that use SqlCipher")
    class RatingsDeleteResolver : DefaultDeleteResolver<CoreRatings>() {
        /**
         * Deletes by entityId alone, matching the key used by the update query and the primary
         * key.
         */
        override fun mapToDeleteQuery(org: CoreRatings): DeleteQuery {
            return DeleteQuery.builder()
                .table(TABLE_NAME)
                .where("$ENTITY_ID_COL = ?")
                .whereArgs(org.entityId)
                .build()
        }
    }

    /**
     * Column names shared by the schema, the resolvers and the queries; renaming one changes where
     * existing rows are read from.
     */
    companion object {
        const val TABLE_NAME = "ratings"
        const val ENTITY_ID_COL = "entityId"
        const val ARCHIVED_COL = "archived"
        const val CATEGORY_COL = "category"
        const val ORGANIZATION_COL = "organization"
        const val SCORE_POSITIVE_COL = "scorePositive"
        const val SCORE_NEGATIVE_COL = "scoreNegative"
        const val SCORE_NEUTRAL_COL = "scoreNeutral"
        const val VERSION_COL = "version"
    }
}
