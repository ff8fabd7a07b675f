/*
 * Sync event that carries one non-null trainingId string.
 */
package app.player.request.training

import app.events.sync.SyncEventBase

class TrainingDetailRequest(val trainingId: String) : SyncEventBase()
