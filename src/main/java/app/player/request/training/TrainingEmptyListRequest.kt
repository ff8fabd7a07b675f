/*
 * Sync event that carries a single emptyList boolean flag.
 */
package app.player.request.training

import app.events.sync.SyncEventBase

class TrainingEmptyListRequest(val emptyList: Boolean) : SyncEventBase()
