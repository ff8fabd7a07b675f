/*
 * Sync event holding one non-null trainingId string.
 */
package app.player.request.training

import app.events.sync.SyncEventBase

class TrainingIdRequest(val trainingId: String) : SyncEventBase()
