/*
 * Maps Content objects to and from the SQLite content table through StorIO. The put resolver turns
 * a Content into column values, inserts go to the table and updates go to the row with the same
 * id. The get resolver rebuilds a Content from a cursor row, and the delete resolver removes rows
 * by id. The table class builds the schema, rebuilds the table on upgrade and offers query helpers
 * that pass Query objects to getItems. Tags and categories are stored as comma-joined text and
 * split again on read.
 */
package app.data.notecard

import android.content.ContentValues
import app.storage.storio.Schema
import app.storage.tables.BasePutResolver
import app.storage.tables.BaseTable
import app.storage.tables.getBoolean
import app.storage.tables.getInt
import app.storage.tables.getLong
import app.storage.tables.getString
import com.branera.branera.model.Content
import com.branera.branera.model.ContentType
import com.branera.branera.model.ca.exam.ContentDifficulty
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.RawQuery
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import org.joda.time.DateTime

/**
 *  Table model for content
 */
class ContentTable(storIOSQLite: StorIOSQLite) :
    BaseTable<Content>(
        storIOSQLite,
        Content::class.java,
        ContentPutResolver(),
        ContentGetResolver(),
        ContentDeleteResolver()
    ) {
    companion object {
        /**
         * IF EXISTS keeps onUpgrade from failing when the table was never created before it is
         * dropped and rebuilt.
         */
        const val DROP_TABLE = "DROP TABLE IF EXISTS content"

        /**
         * Each ALTER adds one column to an existing table and keeps its rows, unlike the
         * drop-and-recreate branches in onUpgrade.
         */
        const val UPGRADE_TABLE_ADD_FREE_COLUMN   = "ALTER TABLE content ADD cost INTEGER;"
        const val UPGRADE_TABLE_ADD_PROGRESS_COLUMN   = "ALTER TABLE content ADD progress INTEGER;"
        const val UPGRADE_TABLE_ADD_IMAGE_CACHE_PATH =  "ALTER TABLE content ADD imageCachePath TEXT;"

        const val TABLE_NAME = "content"

        const val ID_COL            = "id"
        const val DESCRIPTION_COL   = "description"
        const val AUTHOR_COL        = "author"
        const val CREATED_AT_COL    = "createdAt"
        const val TITLE_COL         = "title"
        const val REFRESHED_AT_COL  = "refreshedAt"
        const val DIFFICULTY_COL    = "difficulty"
        /**
         * Holds the ContentDifficulty ordinal next to its text value, giving an integer that
         * follows the enum's declaration order.
         */
        const val DIFFICULTY_ORDINAL_COL    = "difficultyOrdinal"
        const val PUBLISHED_AT_COL  = "publishedAt"
        const val TAGS_COL          = "tags"
        const val BANNER_IMAGE_COL  = "bannerImage"
        const val LINK_COL          = "link"
        const val PROVIDER_COL      = "provider"
        const val DURATION_COL      = "duration"
        const val AUTHOR_ID_COL     = "authorId"
        const val TYPE_COL          = "type"
        const val CATEGORIES_COL    = "category"
        const val BADGE_IMAGE_COL   = "badgeImage"
        const val CERT_PREP_COL     = "certPrep"
        const val PROGRESS_COL      = "progress"
        const val COST_COL          = "cost"
        /**
         * ORDER is an SQL keyword, so a bare order column would need quoting in every query.
         */
        const val ORDER_COL         = "contentOrder"
        const val IMAGE_CACHE_PATH_COL = "imageCachePath"
    }

    override val tableName = TABLE_NAME

    /**
     * The checks are not exclusive, so an install runs every branch it falls below. From version
     * 10 the table is created, then dropped and rebuilt twice; from 50 only the last branch runs;
     * from 54 on nothing changes. Any upgrade from below 54 ends with an empty table in the
     * current layout.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 19) {
            db.execSQL(createTableQuery(newVersion))
        }
        if (oldVersion < 45) {
            db.execSQL(DROP_TABLE)
            db.execSQL(createTableQuery(newVersion))
        }
        if (oldVersion < 54) {
            db.execSQL(DROP_TABLE)
            db.execSQL(createTableQuery(newVersion))
        }
    }


    /**
     * The version argument is not read, so every version gets this layout; id is the primary key
     * that the update and delete queries match on.
     */
    override fun createTableQuery(version: Int): String {
        return Schema.builder()
            .tableName(TABLE_NAME)
            .primaryKey(ID_COL)
            .textColumn(DESCRIPTION_COL)
            .textColumn(AUTHOR_COL)
            .textColumn(CREATED_AT_COL)
            .textColumn(TITLE_COL)
            .textColumn(REFRESHED_AT_COL)
            .textColumn(DIFFICULTY_COL)
            .intColumn(DIFFICULTY_ORDINAL_COL)
            .textColumn(PUBLISHED_AT_COL)
            .textColumn(TAGS_COL)
            .textColumn(BANNER_IMAGE_COL)
            .textColumn(LINK_COL)
            .textColumn(PROVIDER_COL)
            .intColumn(DURATION_COL)
            .textColumn(AUTHOR_ID_COL)
            .textColumn(TYPE_COL)
            .textColumn(CATEGORIES_COL)
            .textColumn(BADGE_IMAGE_COL)
            .booleanColumn(CERT_PREP_COL)
            .intColumn(COST_COL)
            .intColumn(ORDER_COL)
            .intColumn(PROGRESS_COL)
            .textColumn(IMAGE_CACHE_PATH_COL)
            .build()
    }

    /**
     * A null type adds no where clause and returns every row; otherwise rows match the same type
     * string the put resolver writes.
     */
    fun getContentsByType(type: ContentType?): List<Content> {

        val query = Query.builder().table(TABLE_NAME)

        if (type != null) {
            query.where("$TYPE_COL = ?").whereArgs(type.type)
        }

        return getItems(query.build())
    }

    fun getContentById(id: String?): Content? {

        // A null id returns null without querying.
        id ?: return null

        val query = Query.builder().table(TABLE_NAME)
                .where("$ID_COL = ?").whereArgs(id)
                .limit(1)

        // With limit(1), firstOrNull yields null when no row has this id.
        return getItems(query.build()).firstOrNull()
    }

    fun getInProgressCourses(): List<Content> {

        // Progress must be strictly between 0 and 100, so 0, 100 and null are all left out; the
        // highest progress comes first.
        val query = Query.builder().table(TABLE_NAME)
                .where("$TYPE_COL = '${ContentType.COURSE.type}' AND $PROGRESS_COL > 0 AND $PROGRESS_COL < 100")
                .orderBy("$PROGRESS_COL DESC")
        return getItems(query.build())
    }

    /**
     * The caller's string is the entire where clause and gets no bound arguments, so it must be
     * complete SQL using the companion's column names.
     */
    fun getContentsWhere(whereConstraint: String): List<Content> {
        val query = Query.builder().table(TABLE_NAME)
                .where(whereConstraint)
        return getItems(query.build())
    }

    /**
     * Writes only the progress column through a raw statement, leaving the row's other columns as
     * they are; an id with no row changes nothing.
     */
    fun updateProgress(contentId: String, progress: Int) {
        val updateQuery = RawQuery.builder()
                .query("UPDATE $TABLE_NAME SET $PROGRESS_COL = $progress WHERE $ID_COL = ?")
                .args(contentId)
                .build()
        storIOSQLite.lowLevel().executeSQL(updateQuery)
    }

    class ContentPutResolver : BasePutResolver<Content>() {

        override fun mapToContentValues(content: Content): ContentValues {
            val contentValues = ContentValues()

            contentValues.put(ID_COL, content.id)
            putIfNotNull(contentValues, DESCRIPTION_COL, content.description)
            putIfNotNull(contentValues, AUTHOR_COL, content.author)
            putDateTime(contentValues, CREATED_AT_COL, content.createdAt)
            putIfNotNull(contentValues, TITLE_COL, content.title)
            putDateTime(contentValues, REFRESHED_AT_COL, content.refreshedAt)
            // A missing difficulty is written as UNKNOWN, so both the text and the ordinal column
            // are filled on every write.
            val difficulty = content.difficulty ?: ContentDifficulty.UNKNOWN
            contentValues.put(DIFFICULTY_COL, difficulty.value)
            contentValues.put(DIFFICULTY_ORDINAL_COL, difficulty.ordinal)
            putDateTime(contentValues, PUBLISHED_AT_COL, content.publishedAt)
            // Lists are joined with commas, e.g. tags [a, b] are stored as "a,b", and an empty
            // list becomes an empty string.
            putIfNotNull(contentValues, TAGS_COL, content.tags.joinToString(","))
            putIfNotNull(contentValues, BANNER_IMAGE_COL, content.imageUrlPath)
            putIfNotNull(contentValues, LINK_COL, content.link)
            putIfNotNull(contentValues, PROVIDER_COL, content.provider)
            putLong(contentValues, DURATION_COL, content.duration)
            putIfNotNull(contentValues, AUTHOR_ID_COL, content.authorId)
            putIfNotNull(contentValues, TYPE_COL, content.type?.type)
            putIfNotNull(contentValues, CATEGORIES_COL, content.categories.joinToString(","))
            putIfNotNull(contentValues, BADGE_IMAGE_COL, content.badgeImage)
            putBoolean(contentValues, CERT_PREP_COL, content.certPrep ?: false)
            // A null cost is written as 1, the same default the get resolver uses when it reads
            // this column.
            putInteger(contentValues, COST_COL, content.cost ?: 1)
            putInteger(contentValues, ORDER_COL, content.order)
            putInteger(contentValues, PROGRESS_COL, content.progress)
            putIfNotNull(contentValues, IMAGE_CACHE_PATH_COL, content.imageCachePath)
            return contentValues
        }

        /**
         * Only the table is named; the row's values, id included, come from mapToContentValues.
         */
        override fun mapToInsertQuery(content: Content): InsertQuery {
            return InsertQuery.builder()
                    .table(TABLE_NAME)
                    .build()
        }

        override fun mapToUpdateQuery(content: Content): UpdateQuery {
            return UpdateQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(content.id)
                    .build()
        }


    }

    class ContentGetResolver : DefaultGetResolver<Content>() {

        override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): Content {

                    val id              = getString(cursor, ID_COL)
            val description     = getString(cursor, DESCRIPTION_COL)
            val author          = getString(cursor, AUTHOR_COL)
            val title           = getString(cursor, TITLE_COL)
            val difficultyValue = getString(cursor, DIFFICULTY_COL)
            val difficulty = ContentDifficulty.getFromValue(difficultyValue)
            // Reverses the put resolver's join and trims each piece, so "a, b" reads back as [a,
            // b]. A null column becomes an empty string first, and splitting it yields a list with
            // one empty element.
            val tags = getString(cursor, TAGS_COL).orEmpty().split(",").map { it.trim() }.toMutableList()
            val bannerImage = getString(cursor, BANNER_IMAGE_COL)
            val link = getString(cursor, LINK_COL)
            val provider = getString(cursor, PROVIDER_COL)
            val duration = getLong(cursor, DURATION_COL)
            val authorId = getString(cursor, AUTHOR_ID_COL)
            val contentTypeVal = getString(cursor, TYPE_COL)
            val type = ContentType.getFromValue(contentTypeVal)
            val categories = getString(cursor, CATEGORIES_COL).orEmpty().split(",").map { it.trim() }.toMutableList()
            val badgeImage = getString(cursor, BADGE_IMAGE_COL)
            val certPrep = getBoolean(cursor, CERT_PREP_COL)
            val progress = getInt(cursor, PROGRESS_COL)
            val cost = getInt(cursor, COST_COL, 1)
            val order = getInt(cursor, ORDER_COL)

            // Dates are left at their defaults here and parsed below
            val content = Content(
                    id,
                    description,
                    author,
                    title = title,
                    difficulty = difficulty,
                    tags = tags,
                    imageUrlPath = bannerImage,
                    link = link,
                    provider = provider,
                    duration = duration,
                    authorId = authorId,
                    type = type,
                    categories = categories,
                    badgeImage = badgeImage,
                    certPrep = certPrep,
                    cost = cost,
                    order = order,
                    progress = progress
            )

            // Each date is parsed on its own, so a null or unparsable value leaves only that field
            // at its constructor default and the other dates are still read.
            val createdAt = getString(cursor, CREATED_AT_COL)
            try {
                content.createdAt = DateTime.parse(createdAt)
            } catch (exc: Exception) { }

            val refreshedAt = getString(cursor, REFRESHED_AT_COL)
            try {
                content.refreshedAt = DateTime.parse(refreshedAt)
            } catch (exc: Exception) { }

            val publishedAt = getString(cursor, PUBLISHED_AT_COL)
            try {
                content.publishedAt = DateTime.parse(publishedAt)
            } catch (exc: Exception) { }

            // Set after construction because the constructor call above does not take it.
            content.imageCachePath = getString(cursor, IMAGE_CACHE_PATH_COL)

            return content
        }

    }

    class ContentDeleteResolver : DefaultDeleteResolver<Content>() {
        /**
         * Matches on id alone, the same key the update query uses.
         */
        override fun mapToDeleteQuery(content: Content): DeleteQuery {
            return DeleteQuery.builder()
                    .table(TABLE_NAME)
                    .where("$ID_COL = ?")
                    .whereArgs(content.id)
                    .build()
        }
    }

}
