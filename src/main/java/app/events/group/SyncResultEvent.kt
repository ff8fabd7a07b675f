/*
 * Sync event carrying the integer id of the group that synced.
 */
package app.events.group

import app.events.sync.SyncEventBase

class SyncResultEvent(val groupId: Int) : SyncEventBase()
