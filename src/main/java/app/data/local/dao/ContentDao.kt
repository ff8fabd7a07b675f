/*
 * Maps Content objects to and from rows of one SQLite table through StorIO by handing three nested
 * resolvers to BaseDao. One turns a Content into ContentValues plus insert and update queries, one
 * rebuilds a Content from a cursor row, and one deletes by id. The companion's column names are
 * the contract all three share, so renaming a column means changing createTableQuery, both mappers
 * and the id-based where clauses together. List fields are flattened to comma-joined text on write
 * and split back on read, and several nullable fields get defaults on write.
 */
package app.data.local.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import app.storage.storio.Schema
import app.storage.dao.BaseDao
import app.storage.dao.ContentValuesPutResolver
import app.storage.tables.getBoolean
import app.storage.tables.getInt
import app.storage.tables.getLong
import app.storage.tables.getString

import com.branera.branera.model.Content
import com.branera.branera.model.ContentType
import com.branera.branera.model.ca.exam.ContentDifficulty
import org.joda.time.DateTime
import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.InsertQuery
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

@Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
class ContentDao(storIOSQLite: StorIOSQLite) : BaseDao<Content>(
	storIOSQLite,
	Content::class.java,
	ContentValuesMapper(),
	ContentCursorMapper(),
	ContentDeleteMapper()
) {
	/**
	 * Column names used by createTableQuery, both mappers and the id-based where clauses; the
	 * ALTER statements and DROP_TABLE are built from these same names.
	 */
	companion object {
		const val TABLE_NAME = "content"
		const val ID_COL = "id"
		const val TITLE_COL = "title"
		const val DESCRIPTION_COL = "description"
		const val CATEGORIES_COL = "category"
		const val AUTHOR_COL = "author"
		const val AUTHOR_ID_COL = "authorId"
		const val DIFFICULTY_COL = "difficulty"
		const val DIFFICULTY_ORDINAL_COL = "difficultyOrdinal"
		const val BANNER_IMAGE_COL = "bannerImage"
		const val BADGE_IMAGE_COL = "badgeImage"
		const val LINK_COL = "link"
		const val PROVIDER_COL = "provider"
		const val DURATION_COL = "duration"
		const val TAGS_COL = "tags"
		const val TYPE_COL = "type"
		const val COST_COL = "cost"
		const val PROGRESS_COL = "progress"
		const val ORDER_COL = "contentOrder"
		const val IMAGE_CACHE_PATH_COL = "imageCachePath"
		const val CREATED_AT_COL = "createdAt"
		const val REFRESHED_AT_COL = "refreshedAt"
		const val PUBLISHED_AT_COL = "publishedAt"
		const val CERT_PREP_COL = "certPrep"
		const val UPGRADE_TABLE_ADD_FREE_COLUMN = "ALTER TABLE $TABLE_NAME ADD cost INTEGER;"
		const val UPGRADE_TABLE_ADD_PROGRESS_COLUMN = "ALTER TABLE $TABLE_NAME ADD progress INTEGER;"
		const val UPGRADE_TABLE_ADD_IMAGE_CACHE_PATH =
			"ALTER TABLE $TABLE_NAME ADD $IMAGE_CACHE_PATH_COL TEXT;"
		const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
	}

	override val tableName: String = TABLE_NAME

	/**
	 * The branches run independently, so a database coming from version 10 creates the table and
	 * then drops and recreates it twice, while one coming from 50 only hits the last branch and is
	 * dropped and recreated once. Each drop discards every stored Content row, so such an install
	 * starts with an empty table. A database already at 54 or above leaves this table untouched.
	 */
	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		if (oldVersion < 19) {
			val createProgress = createTableQuery(newVersion)
			db.execSQL(createProgress)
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
	 * The version argument does not affect the result, so every call builds the same column list:
	 * id through column() and the rest as typed text, int or boolean columns.
	 */
	override fun createTableQuery(version: Int): String {
		return Schema.table()
			.tableName(TABLE_NAME)
			.column(ID_COL)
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
	 * Write-side resolver: mapToContentValues fills every column, while the insert and update
	 * queries only name the table and, for updates, the row to match.
	 */
	@Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
	class ContentValuesMapper : ContentValuesPutResolver<Content>() {
		override fun mapToContentValues(item: Content): ContentValues {
			return ContentValues().apply {
				put(ID_COL, item.id)
				putString(this, DESCRIPTION_COL, item.description)
				putString(this, AUTHOR_COL, item.author)
				putDateTime(this, CREATED_AT_COL, item.createdAt)
				putString(this, TITLE_COL, item.title)
				putDateTime(this, REFRESHED_AT_COL, item.refreshedAt)

				// A null difficulty is stored as UNKNOWN, writing both its value text and its enum
				// ordinal so neither column is left empty; the reader rebuilds difficulty only
				// from the value text.
				val difficulty = item.difficulty ?: ContentDifficulty.UNKNOWN
				put(DIFFICULTY_COL, difficulty.value)
				put(DIFFICULTY_ORDINAL_COL, difficulty.ordinal)

				putDateTime(this, PUBLISHED_AT_COL, item.publishedAt)
				// Tags are stored as one comma-joined string, e.g. ["a","b"] becomes "a,b"; the
				// reader splits on commas again, so a tag that itself contains a comma comes back
				// as two entries.
				putString(this, TAGS_COL, item.tags.joinToString(","))
				putString(this, BANNER_IMAGE_COL, item.imageUrlPath)

				putString(this, LINK_COL, item.link)
				putString(this, PROVIDER_COL, item.provider)
				putLong(this, DURATION_COL, item.duration)
				putString(this, AUTHOR_ID_COL, item.authorId)
				putString(this, TYPE_COL, item.type?.type)
				putString(this, CATEGORIES_COL, item.categories.joinToString(","))

				putString(this, BADGE_IMAGE_COL, item.badgeImage)
				// Null certPrep is written as false and null cost as 1; the reader also falls back
				// to 1 for cost.
				putBoolean(this, CERT_PREP_COL, item.certPrep ?: false)
				putInteger(this, COST_COL, item.cost ?: 1)
				putInteger(this, ORDER_COL, item.order)
				putInteger(this, PROGRESS_COL, item.progress)
				putString(this, IMAGE_CACHE_PATH_COL, item.imageCachePath)

			}
		}

		/**
		 * No where clause is built for inserts; the row's id travels inside the ContentValues.
		 */
		override fun mapToInsertQuery(item: Content): InsertQuery {
			return InsertQuery.builder().table(TABLE_NAME).build()
		}

		/**
		 * Matches the row whose id equals item.id, so the item's id must already be stored for an
		 * update to change anything.
		 */
		override fun mapToUpdateQuery(item: Content): UpdateQuery {
			return UpdateQuery.builder()
				.table(TABLE_NAME)
				.where("$ID_COL = ?")
				.whereArgs(item.id)
				.build()
		}
	}

	/**
	 * Read-side resolver: rebuilds a Content from the current cursor row, passing most columns
	 * positionally to the constructor and setting the three dates and the image cache path
	 * afterwards.
	 */
	@Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
	class ContentCursorMapper : DefaultGetResolver<Content>() {
		override fun mapFromCursor(db: StorIOSQLite, cursor: Cursor): Content {
			return with(cursor) {
				val id = getString(cursor, ID_COL)
				val description = getString(cursor, DESCRIPTION_COL)
				val author = getString(cursor, AUTHOR_COL)
				val title = getString(cursor, TITLE_COL)
				val difficulty = ContentDifficulty.getFromValue(getString(cursor, DIFFICULTY_COL))
				// A null or empty column becomes "", and splitting that yields a one-element list
				// holding an empty string rather than an empty list; "a, b" yields ["a","b"] after
				// trimming.
				val tags = getString(cursor, TAGS_COL).orEmpty().split(",").map { it.trim() }.toMutableList()
				val imageUrlPath = getString(cursor, BANNER_IMAGE_COL)
				val link = getString(cursor, LINK_COL)
				val provider = getString(cursor, PROVIDER_COL)
				val duration = getLong(cursor, DURATION_COL)
				val authorId = getString(cursor, AUTHOR_ID_COL)
				val type = ContentType.getFromValue(getString(cursor, TYPE_COL))
				val categories = getString(cursor, CATEGORIES_COL).orEmpty().split(",").map { it.trim() }.toMutableList()
				val imageBadgePath = getString(cursor, BADGE_IMAGE_COL)
				val certPrep = getBoolean(cursor, CERT_PREP_COL)
				val progress = getInt(cursor, PROGRESS_COL)
				// Falls back to 1 for cost, matching the write-side default.
				val cost = getInt(cursor, COST_COL, 1)
				val order = getInt(cursor, ORDER_COL)
				// All arguments are positional, so their order must match the Content constructor
				// exactly; three slots are passed null here.
				val content = Content(
					id, description, author, null, title, null,
					difficulty, null, tags, imageUrlPath, link,
					provider, duration, authorId, type, categories,
					imageBadgePath, certPrep, cost, order, progress
				)
				val createdAt = getString(cursor, CREATED_AT_COL)
				// Any exception from parsing is swallowed, leaving the field as the constructor
				// set it; refreshedAt and publishedAt below follow the same rule.
				try {
					content.createdAt = DateTime.parse(createdAt)
				} catch (e: Exception) {
					// do nothing
				}
				val refreshedAt = getString(cursor, REFRESHED_AT_COL)
				try {
					content.refreshedAt = DateTime.parse(refreshedAt)
				} catch (e: Exception) {
					// do nothing
				}
				val publishedAt = getString(cursor, PUBLISHED_AT_COL)
				try {
					content.publishedAt = DateTime.parse(publishedAt)
				} catch (e: Exception) {
					// do nothing
				}
				// Set after construction because it is not one of the positional constructor
				// arguments.
				content.imageCachePath = getString(cursor, IMAGE_CACHE_PATH_COL)
				content
			}
		}
	}

	/**
	 * Deletes by id only, so every other field on the passed item is ignored.
	 */
	@Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
	class ContentDeleteMapper : DefaultDeleteResolver<Content>() {
		override fun mapToDeleteQuery(item: Content): DeleteQuery {
			return DeleteQuery.builder()
				.table(TABLE_NAME)
				.where("$ID_COL = ?")
				.whereArgs(item.id)
				.build()
		}
	}
}
