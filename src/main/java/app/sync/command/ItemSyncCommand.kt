/*
 * Adds to a sync command a display name, an optional saved item, a silent switch, and a listener
 * for progress, completion and cancel.
 */
package app.sync.command

import com.branera.core.model.SavedItem

interface ItemSyncCommand : SyncCommand {
    interface Listener {
        fun onProgress(name: String, done: Long, total: Long)
        fun onComplete(name: String)
        fun cancel()
    }

    fun getName(): String

    fun getSavedItem(): SavedItem?

    fun setListener(listener: Listener?)

    fun setSilent(silent: Boolean)
}
