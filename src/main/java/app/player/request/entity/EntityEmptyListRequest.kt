/*
 * Sync event that carries one emptyList boolean flag.
 */
package app.player.request.entity

import app.events.sync.SyncEventBase

class EntityEmptyListRequest(val emptyList: Boolean) : SyncEventBase()
