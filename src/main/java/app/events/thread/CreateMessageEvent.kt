/*
 * Sync event identifying the thread in which a message was created.
 */
package app.events.thread

import app.events.sync.SyncEventBase

class CreateMessageEvent(val threadId: Int) : SyncEventBase()
