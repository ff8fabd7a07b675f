/*
 * Sync event that carries a single emptyList flag.
 */
package app.player.request

import app.events.sync.SyncEventBase

class EmptyListRequest(val emptyList: Boolean) : SyncEventBase()
