package app.storage.tables

import android.content.ContentValues
import app.storio.sqlite.operations.put.DefaultPutResolver
import q.b.a.b

abstract class BasePutResolver<E> : DefaultPutResolver<E>() {
	/**
	 * These helpers skip null values, so an update leaves those columns as stored.
	 */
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
	 * Null is always skipped; blank text such as "  " is skipped too unless includeBlankString is
	 * true.
	 */
	fun putIfNotNull(contentValues: ContentValues, dbColumn: String, value: String?, includeBlankString: Boolean = false) {
		if (value != null) {
			if (includeBlankString || !value.isBlank()) {
				contentValues.put(dbColumn, value)
			}
		}
	}

	fun putDateTime(contentValues: ContentValues, dbColumn: String, value: b?) {
		if (value != null) {
			contentValues.put(dbColumn, value.toString())
		}
	}
}
