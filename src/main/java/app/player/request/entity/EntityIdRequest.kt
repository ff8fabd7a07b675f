/*
 * Sync event that carries one non-null entityId string.
 */
package app.player.request.entity

import app.events.sync.SyncEventBase

class EntityIdRequest(val entityId: String) : SyncEventBase()
