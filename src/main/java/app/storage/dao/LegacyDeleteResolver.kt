package app.storage.dao

/**
 * Base type for delete resolvers of the legacy tables.
 */
@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
abstract class LegacyDeleteResolver<E> : h.e.a.f.e.a.a<E>()
