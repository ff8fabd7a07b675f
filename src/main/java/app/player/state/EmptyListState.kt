/*
 * Sync event that carries one emptyList boolean state flag.
 */
package app.player.state

import app.events.sync.SyncEventBase

class EmptyListState(val emptyList: Boolean) : SyncEventBase()
