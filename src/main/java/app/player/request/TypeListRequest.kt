/*
 * Sync event that carries a single RequestType value.
 */
package app.player.request

import app.events.sync.SyncEventBase

class TypeListRequest(val type: RequestType) : SyncEventBase()
