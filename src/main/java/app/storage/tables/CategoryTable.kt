/*
 * Maps Category objects to the category table and back through three StorIO resolvers handed to
 * BaseTable. The put resolver turns a Category into column values and targets rows by uid, the get
 * resolver rebuilds a Category from a cursor row, and the delete resolver removes the row with a
 * matching uid. Dates travel as text written by toString() and read by DateTime.parse.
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
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery
import com.branera.core.model.Category
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import org.joda.time.DateTime

class CategoryTable(storIOSQLite: StorIOSQLite) : BaseTable<Category>(
	storIOSQLite,
	Category::class.java,
	CategoryPutResolver(),
	CategoryGetResolver(),
	CategoryDeleteResolver()
) {

	// region Columns
	companion object {
		const val TABLE_NAME = "category"

		const val UID_COL = "uid"
		const val ID_COL = "id"
		const val NAME_COL = "name"
		const val CREATED_AT_COL = "createdAt"
		const val UPDATED_AT_COL = "updatedAt"
		const val DESCRIPTION_COL = "description"
		const val IMAGE_URL_PATH_COL = "imageUrlPath"
		const val IMAGE_CACHE_PATH_COL = "imageCachePath"
	}

	// endregion

	// region Table
	override val tableName: String = TABLE_NAME

	/**
	 * Runs the create statement built for newVersion again; previousVersion is not consulted, and
	 * no column is altered here.
	 */
	override fun onUpgrade(db: SQLiteDatabase, previousVersion: Int, newVersion: Int) {
		db.execSQL(createTableQuery(newVersion))
	}

	/**
	 * The version argument does not change the statement: every version gets the uid primary key
	 * plus seven further columns.
	 */
	override fun createTableQuery(version: Int): String {
		return Schema.create()
			.table(TABLE_NAME, true)
			.primaryKey(UID_COL)
			.intColumn(ID_COL)
			.textColumn(NAME_COL)
			.textColumn(CREATED_AT_COL)
			.textColumn(UPDATED_AT_COL)
			.textColumn(DESCRIPTION_COL)
			.textColumn(IMAGE_URL_PATH_COL)
			.textColumn(IMAGE_CACHE_PATH_COL)
			.build()
	}
	// endregion

	// region Table resolvers
	class CategoryPutResolver : DefaultPutResolver<Category>() {

		override fun mapToInsertQuery(data: Category): InsertQuery {
			return InsertQuery.builder()
				.table(TABLE_NAME)
				.build()
		}

		/**
		 * Updates match on uid alone, so the row whose uid equals data.uid is overwritten; id is
		 * written as an ordinary column and never used to find the row.
		 */
		override fun mapToUpdateQuery(data: Category): UpdateQuery {
			return UpdateQuery
				.builder()
				.table(TABLE_NAME)
				.where("$UID_COL = ?")
				.whereArgs(data.uid)
				.build()
		}

		/**
		 * Every field except the dates is put unconditionally; a date is put only when non-null,
		 * so updating a Category whose createdAt is null leaves the stored createdAt unchanged.
		 */
		override fun mapToContentValues(data: Category): ContentValues {
			val values = ContentValues()

			values.put(UID_COL, data.uid)
			values.put(ID_COL, data.id)
			values.put(NAME_COL, data.name)

			val createdAt = data.createdAt
			if (createdAt != null) {
				// Stored as toString() text; the get resolver reads it back through DateTime.parse.
				values.put(CREATED_AT_COL, createdAt.toString())
			}

			val updatedAt = data.updatedAt
			if (updatedAt != null) {
				values.put(UPDATED_AT_COL, updatedAt.toString())
			}

			values.put(DESCRIPTION_COL, data.description)
			values.put(IMAGE_URL_PATH_COL, data.imageUrlPath)
			values.put(IMAGE_CACHE_PATH_COL, data.imageCachePath)

			return values
		}
	}

	class CategoryGetResolver : DefaultGetResolver<Category>() {
		/**
		 * Unlike the put side, a date never ends up null here: it is either the parsed value or
		 * the current time.
		 */
		override fun mapFromCursor(storIOSQLite: StorIOSQLite, cursor: Cursor): Category {
			return Category()
				.apply {
					uid = getString(cursor, UID_COL)
					id = getInt(cursor, ID_COL)
					name = getString(cursor, NAME_COL)

					// Unparseable dates fall back to the current time
					val createdAtAsText = getString(cursor, CREATED_AT_COL)
					// Any exception from DateTime.parse is replaced by DateTime.now(); parseDateTime in
					// BaseGetResolver returns null instead.
					createdAt = try {
						DateTime.parse(createdAtAsText)
					} catch (e: Exception) {
						DateTime.now()
					}

					// Text that fails to parse reads back as the time of reading, so two reads of
					// the same row can give different values.
					val updatedAtAsText = getString(cursor, UPDATED_AT_COL)
					updatedAt = try {
						DateTime.parse(updatedAtAsText)
					} catch (e: Exception) {
						DateTime.now()
					}

					description = getString(cursor, DESCRIPTION_COL)

					imageUrlPath = getString(cursor, IMAGE_URL_PATH_COL)
					imageCachePath = getString(cursor, IMAGE_CACHE_PATH_COL)
				}
		}
	}

	class CategoryDeleteResolver : DefaultDeleteResolver<Category>() {

		/**
		 * Deletes by uid, the same key the update query uses.
		 */
		override fun mapToDeleteQuery(data: Category): DeleteQuery {
			return DeleteQuery.builder()
				.table(TABLE_NAME)
				.where("$UID_COL = ?")
				.whereArgs(data.uid)
				.build()
		}
	}

	// endregion
}
