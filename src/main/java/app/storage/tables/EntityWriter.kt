/*
 * Write operations on stored models: put one item, delete one, or clear all.
 */
package app.storage.tables

import com.pushtorefresh.storio3.sqlite.operations.put.PutResult

interface EntityWriter<M> {
	fun insertOrUpdate(item: M): PutResult
	fun delete(item: M)
	fun clearAll()
}
