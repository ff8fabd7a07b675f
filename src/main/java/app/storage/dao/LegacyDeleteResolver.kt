package app.storage.dao

import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver

/**
 * Base type for delete resolvers of the legacy tables.
 */
@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
abstract class LegacyDeleteResolver<E> : DefaultDeleteResolver<E>()
