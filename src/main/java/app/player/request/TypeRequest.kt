/*
 * Sync event holding one RequestType value.
 */
package app.player.request

import app.events.sync.SyncEventBase

class TypeRequest(val type: RequestType) : SyncEventBase()
