/*
 * Implements UserProfileApi by turning each operation into a Retrofit request against the
 * user-profile service. Every method follows the same path: it resolves a URL from
 * ServiceEndpoint.UserProfileService plus a relative path constant, takes the Authorization value
 * from the auth0 model of the MultiAuthProvider, and, for writes, builds a DTO from the domain
 * input. It then hands these to the matching method of the inner Retrofit interface. Reads are
 * GETs and writes are PUTs. The returned Call is not run here; the caller must execute or enqueue
 * it.
 */
package app.user.profile.remote

import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import app.user.profile.TypedApiClient
import app.user.profile.remote.UserProfileApi.UpdateUserAboutInfoDto
import app.user.profile.remote.UserProfileApi.UpdateUserBasicInfoDto
import app.user.profile.remote.UserProfileApi.UpdateUserLocationDto
import app.user.profile.remote.UserProfileApi.UserLinkUpdateDto
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.User
import com.branera.core.model.profile.UserLink
import com.branera.core.model.profile.UserLinkType
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

/**
 * The service and urlProvider used below are not declared here, so they come from the base class
 * that receives these constructor arguments.
 */
class UserProfileApiClient(
    service: UserProfileRetrofitApi,
    objectMapper: ObjectMapper,
    urlProvider: UrlResolver
) : TypedApiClient<UserProfileApiClient.UserProfileRetrofitApi>(service, objectMapper, urlProvider), UserProfileApi {

    /**
     * When user is null or its public flag is null, public is sent as true rather than null. For
     * example, user = null sends title null, bio null, public true.
     */
    override fun updateAboutInfo(authenticationModel: MultiAuthProvider, user: User?): Call<ResponseBody> {
        return service.updateAboutInfo(
            urlProvider.resolveUrl(
                endpoint = ServiceEndpoint.UserProfileService,
                path = UserProfileApiClient.aboutInfoPath
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            UpdateUserAboutInfoDto(user?.title, user?.bio, user?.`public` ?: true)
        )
    }

    /**
     * Uses the same path as updateBasicInfo; only GET versus PUT tells the two apart.
     */
    override fun getBasicInfo(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        return service.getBasicInfo(
            urlProvider.resolveUrl(
                endpoint = ServiceEndpoint.UserProfileService,
                path = UserProfileApiClient.basicInfoPath
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    /**
     * Copies the eight location fields one to one; with a null user all eight are null, but the
     * PUT is still issued.
     */
    override fun updateLocationInfo(authenticationModel: MultiAuthProvider, user: User?): Call<ResponseBody> {
        return service.updateLocationInfo(
            urlProvider.resolveUrl(
                endpoint = ServiceEndpoint.UserProfileService,
                path = UserProfileApiClient.locationInfoPath
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            UpdateUserLocationDto(
                userId = user?.userId,
                address1 = user?.address1,
                address2 = user?.address2,
                city = user?.city,
                state = user?.state,
                zip = user?.zip,
                country = user?.country,
                phone = user?.phone
            )
        )
    }

    /**
     * Returns the raw body; no parsing or status check happens here.
     */
    override fun getUserLinks(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        return service.getUserLinks(
            urlProvider.resolveUrl(
                endpoint = ServiceEndpoint.UserProfileService,
                path = UserProfileApiClient.getUserLinksPath
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    /**
     * The arguments are positional and follow the DTO's declared order (firstName, lastName,
     * email, username), so reordering that constructor would swap the fields sent.
     */
    override fun updateBasicInfo(authenticationModel: MultiAuthProvider, user: User?): Call<ResponseBody> {
        return service.updateBasicInfo(
            urlProvider.resolveUrl(
                endpoint = ServiceEndpoint.UserProfileService,
                path = UserProfileApiClient.basicInfoPath
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            UpdateUserBasicInfoDto(user?.firstName, user?.lastName, user?.email, user?.username)
        )
    }

    /**
     * Sends all links in one request; a null list becomes an empty list body instead of skipping
     * the call.
     */
    override fun updateUserLinks(authenticationModel: MultiAuthProvider, links: List<UserLink>?): Call<ResponseBody> {
        return service.updateUserLinks(
            urlProvider.resolveUrl(
                endpoint = ServiceEndpoint.UserProfileService,
                path = UserProfileApiClient.updateUserLinksPath
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            (links?.map {
                // Only the link type's id is kept: a fresh UserLinkType is built from it, so any
                // other type data is not sent, and a null linkType passes a null id.
                UserLinkUpdateDto(
                    linkUrl = it.linkUrl,
                    link = UserLinkType(it.linkType?.id)
                )
            }) ?: listOf()
        )
    }

    /**
     * Reads from the same about path that updateAboutInfo writes to.
     */
    override fun getAboutInfo(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        return service.getAboutInfo(
            urlProvider.resolveUrl(
                endpoint = ServiceEndpoint.UserProfileService,
                path = UserProfileApiClient.aboutInfoPath
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    /**
     * Reads from the same location path that updateLocationInfo writes to.
     */
    override fun getLocationInfo(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        return service.getLocationInfo(
            urlProvider.resolveUrl(
                endpoint = ServiceEndpoint.UserProfileService,
                path = UserProfileApiClient.locationInfoPath
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    interface UserProfileRetrofitApi {
        @GET
        fun getUserLinks(@Url path: String, @Header("Authorization") token: String): Call<ResponseBody>

        @retrofit2.http.PUT
        fun updateBasicInfo(@Url path: String, @Header("Authorization") token: String, @Body body: UpdateUserBasicInfoDto): Call<ResponseBody>

        @GET
        fun getBasicInfo(@Url path: String, @Header("Authorization") token: String): Call<ResponseBody>

        @GET
        fun getAboutInfo(@Url path: String, @Header("Authorization") token: String): Call<ResponseBody>

        @retrofit2.http.PUT
        fun updateLocationInfo(@Url path: String, @Header("Authorization") token: String, @Body body: UpdateUserLocationDto): Call<ResponseBody>

        @GET
        fun getLocationInfo(@Url path: String, @Header("Authorization") token: String): Call<ResponseBody>

        @retrofit2.http.PUT
        fun updateAboutInfo(@Url path: String, @Header("Authorization") token: String, @Body body: UpdateUserAboutInfoDto): Call<ResponseBody>

        @retrofit2.http.PUT
        fun updateUserLinks(@Url path: String, @Header("Authorization") token: String, @Body body: List<UserLinkUpdateDto>): Call<ResponseBody>
    }

    /**
     * Relative paths handed to urlProvider.resolveUrl; about, user and location are each shared by
     * a GET and a PUT.
     */
    companion object {
        const val aboutInfoPath = "about"
        const val basicInfoPath = "user"
        const val getUserLinksPath = "user_links"
        const val locationInfoPath = "location"
        /**
         * Links are read from user_links but written through this separate bulk path.
         */
        const val updateUserLinksPath = "user_links/bulk_update"
    }
}
