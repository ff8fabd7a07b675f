/*
 * Stores ratings, one row per entity id, holding an archived flag, category, organization,
 * positive, negative and neutral score counts, and a version. The put resolver flattens a
 * CoreRatings and its nested CoreScore into these columns and, like the delete resolver, targets
 * rows by entity id. The get resolver reassembles the score and then the ratings object from a
 * single row. findByEntityId looks rows up by that same key, and onUpgrade rebuilds the table from
 * scratch for old schemas.
 */
package app.storage.tables

import android.content.ContentValues
import app.storage.storio.Schema
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.branera.core.model.ratings.CoreRatings
import com.branera.core.model.ratings.CoreScore
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class RatingsTable(storIOSQLite: StorIOSQLite) :
        BaseTable<CoreRatings>(storIOSQLite, CoreRatings::class.java, RatingsPutResolver(), RatingsGetResolver(), RatingsDeleteResolver()) {


    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Databases older than version 26 lose all stored ratings: the table is dropped if present
        // and created again with the current columns, so it starts empty.
        if (oldVersion < 26) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            db.execSQL(createTableQuery(newVersion))
        }
    }

    override fun createTableQuery(version: Int): String {
        // The entity id column is the key that every resolver and findByEntityId select on.
        val table = Schema.newTable().tableName(TABLE_NAME)
                .column(ENTITY_ID_COL)
                .booleanColumn(ARCHIVED_COL)
                .textColumn(CATEGORY_COL)
                .textColumn(ORGANIZATION_COL)
                .intColumn(SCORE_POSITIVE_COL, false)
                .intColumn(SCORE_NEGATIVE_COL, false)
                .intColumn(SCORE_NEUTRAL_COL, false)
                .textColumn(VERSION_COL)
        return table.build()
    }

    fun findByEntityId(entityId: String?): CoreRatings? {
        // A null id returns null without querying.
        if (entityId != null) {
            val selectQueryBuilder = Query.builder().table(TABLE_NAME)
            selectQueryBuilder.where("$ENTITY_ID_COL = ?")
            selectQueryBuilder.whereArgs(entityId)
            // Only the first row for the id is returned.
            selectQueryBuilder.limit(1)
            return queryList(selectQueryBuilder.build()).firstOrNull()
        }
        return null
    }

    override val tableName: String = TABLE_NAME

    class RatingsPutResolver : DefaultPutResolver<CoreRatings>() {

        override fun mapToInsertQuery(ratings: CoreRatings): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToContentValues(ratings: CoreRatings): ContentValues {
            val contentValues = ContentValues()
            contentValues.put(ENTITY_ID_COL, ratings.entityId)
            // The archived flag goes into a boolean column and comes back through getBoolean in
            // the get resolver.
            contentValues.put(ARCHIVED_COL, ratings.archived)
            contentValues.put(CATEGORY_COL, ratings.category)
            contentValues.put(ORGANIZATION_COL, ratings.organization)
            // The three counts come from the nested score object and are written to separate
            // integer columns.
            contentValues.put(SCORE_POSITIVE_COL, ratings.score.positive)
            contentValues.put(SCORE_NEGATIVE_COL, ratings.score.negative)
            contentValues.put(SCORE_NEUTRAL_COL, ratings.score.neutral)
            contentValues.put(VERSION_COL, ratings.version)
            return contentValues
        }

        override fun mapToUpdateQuery(ratings: CoreRatings): UpdateQuery {
            val updateQueryBuilder = UpdateQuery.builder().table(TABLE_NAME)
            updateQueryBuilder.where("$ENTITY_ID_COL = ?")
            // An update targets every row with this entity id.
            updateQueryBuilder.whereArgs(ratings.entityId)
            return updateQueryBuilder.build()
        }

    }

    class RatingsGetResolver : DefaultGetResolver<CoreRatings>() {

        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): CoreRatings {
            val entityId = getString(cursor, ENTITY_ID_COL)
            val archived = getBoolean(cursor, ARCHIVED_COL)
            val category = getString(cursor, CATEGORY_COL)
            val organization = getString(cursor, ORGANIZATION_COL)
            val scoreNeutral = getInt(cursor, SCORE_NEUTRAL_COL)
            val scorePositive = getInt(cursor, SCORE_POSITIVE_COL)
            val scoreNegative = getInt(cursor, SCORE_NEGATIVE_COL)
            // The score is rebuilt from the three count columns read just above before the ratings
            // object is built around it.
            val score = CoreScore(scoreNeutral, scorePositive, scoreNegative)
            val version = getInt(cursor, VERSION_COL)

            return CoreRatings(archived, category, organization, score, version, entityId)
        }
    }

    class RatingsDeleteResolver : DefaultDeleteResolver<CoreRatings>() {

        override fun mapToDeleteQuery(ratings: CoreRatings): DeleteQuery {
            val deleteQueryBuilder = DeleteQuery.builder().table(TABLE_NAME)
            deleteQueryBuilder.where("$ENTITY_ID_COL = ?")
            // Deleting removes every row that shares this entity id.
            deleteQueryBuilder.whereArgs(ratings.entityId)
            return deleteQueryBuilder.build()
        }
    }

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
