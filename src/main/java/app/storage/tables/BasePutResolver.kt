/*
 * Helpers for subclasses that build ContentValues: each put method writes the value under the
 * given column only when it is non-null, so a missing field is left out of the insert or update
 * rather than written as null, and a DateTime is stored as its toString() text.
 */
package app.storage.tables

import android.content.ContentValues
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver
import org.joda.time.DateTime

abstract class BasePutResolver<E> : DefaultPutResolver<E>() {
	fun putBoolean(contentValues: ContentValues, dbColumn: String, value: Boolean?) {
		if (value != null) {
			contentValues.put(dbColumn, value)
		}
	}

	fun putDouble(contentValues: ContentValues, dbColumn: String, value: Double?) {
		if (value != null) {
			contentValues.put(dbColumn, value)
		}
	}

	fun putInteger(contentValues: ContentValues, dbColumn: String, value: Int?) {
		if (value != null) {
			contentValues.put(dbColumn, value)
		}
	}

	fun putLong(contentValues: ContentValues, dbColumn: String, value: Long?) {
		if (value != null) {
			contentValues.put(dbColumn, value)
		}
	}

	/**
	 * With includeBlankString false, a whitespace-only value such as "  " and an empty string are
	 * both skipped; passing true stores them.
	 */
	fun putIfNotNull(contentValues: ContentValues, dbColumn: String, value: String?, includeBlankString: Boolean = false) {
		if (value != null) {
			if (includeBlankString || !value.isBlank()) {
				contentValues.put(dbColumn, value)
			}
		}
	}

	fun putDateTime(contentValues: ContentValues, dbColumn: String, value: DateTime?) {
		if (value != null) {
			contentValues.put(dbColumn, value.toString())
		}
	}
}
