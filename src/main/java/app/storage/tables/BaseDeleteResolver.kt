/*
 * Abstract StorIO delete resolver base that adds no members of its own.
 */
package app.storage.tables

import com.pushtorefresh.storio3.sqlite.operations.delete.DefaultDeleteResolver

abstract class BaseDeleteResolver<E> : DefaultDeleteResolver<E>()
