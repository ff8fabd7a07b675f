package app.storage.tables

import app.storio.sqlite.operations.get.DefaultGetResolver
import q.b.a.b

abstract class BaseGetResolver<E> : DefaultGetResolver<E>() {
	/**
	 * Null becomes an empty string before b.A0; any exception returns null.
	 */
	fun parseDateTime(value: String?): b? {
		return try {
			b.A0(value ?: "")
		} catch (e: Exception) {
			null
		}
	}
}
