package app.storage.tables

import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver
import org.joda.time.DateTime

abstract class BaseGetResolver<E> : DefaultGetResolver<E>() {
	/**
	 * Null becomes an empty string before DateTime.parse; any exception returns null.
	 */
	fun parseDateTime(value: String?): DateTime? {
		return try {
			DateTime.parse(value ?: "")
		} catch (e: Exception) {
			null
		}
	}
}
