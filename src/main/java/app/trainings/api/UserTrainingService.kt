/*
 * Implements UserTrainingOperations by turning each operation into an unexecuted Retrofit call
 * against ServiceEndpoint.UserProfileService. Every method resolves one of the companion paths
 * through urlProvider and forwards the caller's auth string as the Authorization header. The two
 * list calls add a page size, create and update add a body built by
 * UserTrainingCreateDto.fromTraining, and delete sends only the URL. Update and delete share one
 * path and differ only by HTTP verb.
 */
package app.trainings.api

import app.user.profile.TypedApiClient
import app.trainings.api.UserTrainingOperations.UserTrainingCreateDto
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import app.util.makeParam
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.trainings.UserTraining
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The service and urlProvider used below are not declared here; they come from TypedApiClient,
 * which receives the constructor arguments.
 */
class UserTrainingService constructor(
    service: UserTrainingRetrofitService,
    objectMapper: ObjectMapper,
    urlProvider: UrlResolver
) : TypedApiClient<UserTrainingService.UserTrainingRetrofitService>(service, objectMapper, urlProvider), UserTrainingOperations {

    /** Gets a list of all available trainings. */
    override fun getAllTrainings(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        // Requests up to 10000 trainings in one page through the per_p query parameter;
        // getUserTrainings uses the same size.
        return service.getAllTrainings(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, allTrainingsPath), authenticationModel.auth0AuthenticationModel.authenticationString, 10000
        )
    }

    /** Gets a list of trainings from the user's profile. */
    override fun getUserTrainings(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        return service.getUserTrainings(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, userTrainingPath), authenticationModel.auth0AuthenticationModel.authenticationString, 10000
        )
    }

    /** Creates a new training in the user's profile. */
    override fun createUserTraining(authenticationModel: MultiAuthProvider, training: UserTraining?): Call<ResponseBody> {
        // fromTraining uses safe calls throughout, so a null training still yields a body with
        // training_id, provider and start all null; training_id takes trainingType.id first and
        // falls back to trainingTypeId.
        return service.createUserTraining(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, userTrainingPath),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            UserTrainingCreateDto.fromTraining(training)
        )
    }

    /** Deletes a training from the user's profile. */
    override fun deleteUserTraining(authenticationModel: MultiAuthProvider, trainingId: String?): Call<ResponseBody> {
        // The name passed to makeParam matches the {trainingId} placeholder in
        // specificUserTrainingPath.
        return service.deleteUserTraining(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, specificUserTrainingPath, trainingId.makeParam("trainingId")),
            authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    /** Updates a user training. */
    override fun updateUserTraining(authenticationModel: MultiAuthProvider, training: UserTraining?): Call<ResponseBody> {
        // The path id comes from training.id while the body is built from the same training, so a
        // null training gives a null id and an all-null body.
        return service.updateUserTraining(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, specificUserTrainingPath, training?.id.makeParam("trainingId")),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            UserTrainingCreateDto.fromTraining(training)
        )
    }

    interface UserTrainingRetrofitService {

        /** Creates a new training in the user's profile. */
        @POST
        fun createUserTraining(
            @Url url: String,
            @Header("Authorization") auth0Header: String,
            @Body training: UserTrainingCreateDto
        ): Call<ResponseBody>


        /** Retrieves a list of all available trainings. */
        @GET
        fun getAllTrainings(
            @Url url: String,
            @Header("Authorization") auth0Header: String,
            @Query("per_p") perPage: Int
        ): Call<ResponseBody>

        /** Gets a user's trainings. */
        @GET
        fun getUserTrainings(
            @Url url: String,
            @Header("Authorization") auth0Header: String,
            @Query("per_p") perPage: Int
        ): Call<ResponseBody>

        /** Updates a user training. */
        @PUT
        fun updateUserTraining(
            @Url url: String,
            @Header("Authorization") auth0Header: String,
            @Body training: UserTrainingCreateDto
        ): Call<ResponseBody>


        /** Deletes a user's training. */
        @DELETE
        fun deleteUserTraining(
            @Url url: String,
            @Header("Authorization") auth0Header: String
        ): Call<ResponseBody>
    }

    companion object {
        const val allTrainingsPath = "/trainings"
        const val userTrainingPath = "/user_trainings"
        /**
         * Expands at compile time to /user_trainings/{trainingId}, so update and delete address
         * one training under the collection path used by the list and create calls.
         */
        const val specificUserTrainingPath = "$userTrainingPath/{trainingId}"
    }

}
