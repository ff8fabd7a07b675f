/*
 * Contract for collecting sync results, clearing them and reporting completion.
 */
package app.events.sync

import app.sync.SyncResult

interface SyncController {
    fun clear()
    val isComplete: Boolean
    fun addResult(syncResult: SyncResult)
}
