/*
 * Sync event naming the thread and the message that was updated.
 */
package app.events.thread

import app.events.sync.SyncEventBase

class UpdateMessageEvent(val threadId: Int, val messageId: Int) : SyncEventBase()
