/*
 * Sync event with no fields; its class alone identifies it.
 */
package app.player.request

import app.events.sync.SyncEventBase

class AllRequest : SyncEventBase()
