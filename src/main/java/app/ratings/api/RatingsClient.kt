/*
 * Builds Retrofit calls for a ratings backend and returns them unexecuted, so callers decide when
 * to run them. Each public method resolves a path template from the companion object against
 * ServiceEndpoint.RatingsService through urlProvider. It then passes that URL, the auth string
 * from the caller's MultiAuthProvider and the fixed organization id to one method of
 * RatingsRetrofitService. The API key header is added by annotations on that interface, not by
 * these methods.
 */
package app.ratings.api

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import app.util.makeParam
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.retrofit.ratings.RatingsService
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/** Operations on Ratings Client */
class RatingsClient(
    service: RatingsRetrofitService,
    objectMapper: ObjectMapper,
    urlProvider: UrlResolver
) : BaseApiClient<RatingsClient.RatingsRetrofitService>(service, objectMapper, urlProvider), RatingsService {

    /**
     * Returns a GET on the entity search path with prefix and limit as query parameters; the path
     * has no placeholders, so no makeParam values are passed.
     */
    override fun deleteRatingWithVersion(
        authenticationModel: MultiAuthProvider,
        prefix: String?,
        limit: Int
    ): Call<ResponseBody> {
        // A null prefix is sent as an empty string, because the prefix parameter of searchEntities
        // is non-null.
        return service.searchEntities(
            urlProvider.resolveUrl(ServiceEndpoint.RatingsService, searchRatingsPath),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            organizationId,
            prefix ?: "",
            limit
        )
    }

    /**
     * Posts to /entities/{uid}/ratings/{userToken}, filling uid from model.modelUid and userToken
     * from model.userId; a null model leaves both values null and sends a default PostRatingDTO as
     * the body.
     */
    override fun postRating(
        authenticationModel: MultiAuthProvider,
        model: RatingsService.PostRatingModel?
    ): Call<RatingsService.PostRatingResponse> {
        return service.postRatings(
            urlProvider.resolveUrl(
                ServiceEndpoint.RatingsService,
                updateRatingsPath,
                model?.modelUid.makeParam("uid"),
                model?.userId.makeParam("userToken")
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            organizationId,
            model?.postRatingDTO ?: RatingsService.PostRatingDTO()
        )
    }

    /**
     * Returns a GET on /ratings/{userToken} for the given token with a fixed limit of 100000 and
     * no other query parameters.
     */
    override fun deleteRating(authenticationModel: MultiAuthProvider, userToken: String?): Call<ResponseBody> {
        return service.getRatings(
            urlProvider.resolveUrl(ServiceEndpoint.RatingsService, getRatingsForUserPath, userToken.makeParam("userToken")),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            organizationId,
            100000
        )
    }

    interface RatingsRetrofitService {

        @GET
        @Headers("x-api-key: $apiKey")
        fun getRatings(
            @Url url: String,
            @Header("Authorization") auth0Header: String,
            @Header("x-organization-id") orgId: String,
            @Query("limit") limit: Int
        ): Call<ResponseBody>

        @Headers("x-api-key: $apiKey")
        @POST
        fun postRatings(
            @Url url: String,
            @Header("Authorization") auth0Header: String,
            @Header("x-organization-id") orgId: String,
            @Body ratingDto: RatingsService.PostRatingDTO
        ): Call<RatingsService.PostRatingResponse>

        @GET
        @Headers("x-api-key: $apiKey")
        fun searchEntities(
            @Url url: String,
            @Header("Authorization") auth0Header: String,
            @Header("x-organization-id") orgId: String,
            @Query("prefix") prefix: String,
            @Query("limit") limit: Int
        ): Call<ResponseBody>

    }

    companion object {
        const val getRatingsPath: String = ""
        const val getRatingsForUserPath: String = "/ratings/{userToken}"
        const val searchRatingsPath: String = "/entities/search"
        const val updateRatingsPath = "/entities/{uid}/ratings/{userToken}"

        const val apiKey = "YOUR_RATINGS_API_KEY"
        const val organizationId: String = "BraneRa"
    }

}
