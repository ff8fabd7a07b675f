/*
 * Sync event giving a thread id and whether its message list was empty.
 */
package app.events.thread

import app.events.sync.SyncEventBase

class ThreadMessagesChangedEvent constructor(val threadId: Int, val emptyList: Boolean) : SyncEventBase()
