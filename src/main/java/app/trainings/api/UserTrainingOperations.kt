package app.trainings.api

import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.trainings.UserTraining
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Each method returns an unexecuted Retrofit Call, so callers execute or enqueue it and parse the
 * ResponseBody themselves.
 */
interface UserTrainingOperations {

    /** Gets a list of all available trainings. */
    fun getAllTrainings(authenticationModel: MultiAuthProvider): Call<ResponseBody>

    /** Gets a list of trainings from the user's profile. */
    fun getUserTrainings(authenticationModel: MultiAuthProvider): Call<ResponseBody>

    /** Creates a new training in the user's profile. */
    fun createUserTraining(authenticationModel: MultiAuthProvider, training: UserTraining?): Call<ResponseBody>

    /** Deletes a training from the user's profile. */
    fun deleteUserTraining(authenticationModel: MultiAuthProvider, trainingId: String?): Call<ResponseBody>

    /** Updates a user training. */
    fun updateUserTraining(authenticationModel: MultiAuthProvider, training: UserTraining?): Call<ResponseBody>

    /** Request body used when creating or updating a user training. */
    data class UserTrainingCreateDto(
        @get:JsonProperty("training_id") val trainingId: String? = null,
        @get:JsonProperty("provider") val provider: String? = null,
        @get:JsonProperty("start") val start: String? = null
    ) {
        companion object {
            /**
             * A null training yields a DTO with all three fields null. training_id carries the
             * training type id, and the nested trainingType's id wins over the flat
             * trainingTypeId. start is sent in its toString() form.
             */
            fun fromTraining(training: UserTraining?): UserTrainingCreateDto {
                val trainingTypeId = training?.trainingType?.id ?: training?.trainingTypeId
                val provider = training?.provider
                val start = training?.start?.toString()
                return UserTrainingCreateDto(trainingTypeId, provider, start)
            }
        }
    }
}
