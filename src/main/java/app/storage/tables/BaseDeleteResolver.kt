package app.storage.tables

import app.storio.sqlite.operations.delete.DefaultDeleteResolver

/**
 * Declares no members beyond DefaultDeleteResolver; subclasses supply the delete query mapping.
 */
abstract class BaseDeleteResolver<E> : DefaultDeleteResolver<E>()
