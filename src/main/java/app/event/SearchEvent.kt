/*
 * Open SyncEventBase carrying a thread id and search prefix; subclassable.
 */
package app.event

import app.events.sync.SyncEventBase

open class SearchEvent(val threadId: Int, val searchPrefix: String): SyncEventBase()
