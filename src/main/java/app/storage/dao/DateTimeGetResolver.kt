package app.storage.dao

/**
 * Base type for get resolvers of the legacy tables, with date-time parsing.
 */
@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
abstract class DateTimeGetResolver<E>: h.e.a.f.e.b.a<E>() {
    fun parseDateTime(date: String?): q.b.a.b? {
        // A null date is passed as an empty string; any exception from A0 yields null.
        return try {
            q.b.a.b.A0(date ?: "")
        } catch (e: Exception) {
            null
        }
    }
}
