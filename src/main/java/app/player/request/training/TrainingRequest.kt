/*
 * Sync event with no fields; only its class distinguishes it.
 */
package app.player.request.training

import app.events.sync.SyncEventBase

class TrainingRequest : SyncEventBase()
