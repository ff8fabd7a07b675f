package app.storage.dao

import org.joda.time.DateTime
import com.pushtorefresh.storio3.sqlite.operations.get.DefaultGetResolver

/**
 * Base type for get resolvers of the legacy tables, with date-time parsing.
 */
@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
abstract class DateTimeGetResolver<E>: DefaultGetResolver<E>() {
    fun parseDateTime(date: String?): DateTime? {
        // A null date is passed as an empty string; any exception from DateTime.parse yields null.
        return try {
            DateTime.parse(date ?: "")
        } catch (e: Exception) {
            null
        }
    }
}
