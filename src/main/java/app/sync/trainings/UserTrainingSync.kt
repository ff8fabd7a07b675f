/*
 * Fits the generic keyed-entity sync handler to user trainings. The local entities are the
 * trainings stored for one user UUID, and each one is keyed by its id.
 */
package app.sync.trainings

import app.parsing.handler.KeyedEntityHandler
import app.playback.settings.AppSettings
import app.training.data.UserTrainingRepository
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.profile.trainings.UserTraining

/**
 * Handles matching user training information from the sync stream to their local copies on the device.
 *
 */
class UserTrainingSync(objectMapper: ObjectMapper, dao: UserTrainingRepository,
                       private val parameterManager: AppSettings) : KeyedEntityHandler<UserTraining, UserTrainingRepository, String>(
    objectMapper,
    dao,
    UserTraining::class.java) {
    var userUUID: String = ""
    override fun onStart() {
        // A UUID set by a caller before onStart is kept. Only a blank value falls back to the last
        // known UUID from the settings. This happens before super.onStart, so loadEntities filters
        // by the resolved UUID.
        if (userUUID.isBlank()) {
            userUUID = parameterManager.lastKnownUserUuid
        }
        super.onStart()
    }

    override fun loadEntities(): List<UserTraining> {
        return dao.findAllTrainings(userUUID)
    }

    override fun getKeyFor(entity: UserTraining): String? = entity.id
}
