/*
 * Sync event that has no fields, identified only by its type.
 */
package app.player.request.misc

import app.events.sync.SyncEventBase

class MiscRequest : SyncEventBase()
