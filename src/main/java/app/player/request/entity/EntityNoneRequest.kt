/*
 * Sync event without any fields; its type alone identifies it.
 */
package app.player.request.entity

import app.events.sync.SyncEventBase

class EntityNoneRequest : SyncEventBase()
