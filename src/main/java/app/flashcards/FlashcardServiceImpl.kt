/*
 * Builds Retrofit calls for flashcard decks and cards, implementing DeckApi on top of the
 * FlashcardApi interface held by BaseApiClient. Each method resolves an absolute URL through
 * urlProvider for either the FlashcardService or BraneRaAPI endpoint, fills in path placeholders,
 * and attaches credentials taken from the MultiAuthProvider. Calls to FlashcardService send the
 * auth0 string in an Authorization header. Calls to BraneRaAPI are form posts that send the auth0
 * string in a v2 header and the legacy string as an access_token field. Every method returns an
 * unexecuted Call, so the caller decides when to execute or enqueue it and must read and close the
 * ResponseBody.
 */
package app.flashcards

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import h.d.b.navigation.ContentIdParser
import app.util.AppUtils
import app.util.makeParam
import app.flashcards.DeckApi.DeckFilterDto
import app.flashcards.DeckApi.DeckWhereDto
import app.flashcards.DeckApi.DeckRequest
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.Content
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Takes the Retrofit service, mapper and resolver only to hand them to BaseApiClient, which
 * exposes them here as service and urlProvider.
 */
internal class FlashcardServiceImpl(service: FlashcardApi,
                                    objectMapper: ObjectMapper,
                                    urlProvider: UrlResolver) : BaseApiClient<FlashcardServiceImpl.FlashcardApi>(service,
                                                                                                                 objectMapper,
                                                                                                                 urlProvider),
                                                                DeckApi
{
    companion object {}

    // The deckId fills the {deckId} placeholder, giving a path of the form
    // /decks/<deckId>/flashcards on the FlashcardService endpoint.
    override fun getDeck(authenticationModel: MultiAuthProvider, deckId: String?): Call<ResponseBody>
    {
        return service.getFlashcards(
                url = urlProvider.resolveUrl(ServiceEndpoint.FlashcardService,
                                             "/decks/{deckId}/flashcards",
                                             makeParam(deckId, "deckId")),
                authString = authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    /**
     * Fetches decks that match a particular content
     */
    override fun getDecksForCourse(authenticationModel: MultiAuthProvider,
                                   content: Content?,
                                   algorithm: String?,
                                   limit: Int): Call<ResponseBody>
    {
        // The filter is sent as JSON in a query string, where content id, the fixed type "course"
        // and algorithm form the where clause and limit caps the result count; a null content
        // leaves the id null.
        val queryJson = serializeToJson(
                DeckFilterDto(where = DeckWhereDto(
                        content?.id,
                        "course",
                        algorithm),
                              limit = limit))

        return service.queryFilteredDecks(
                authenticationModel.auth0AuthenticationModel.authenticationString,
                queryJson
        )
    }

    override fun createDeck(authenticationModel: MultiAuthProvider,
                            deckRequestModel: DeckRequest): Call<ResponseBody>
    {
        // The request is serialized to JSON and then Base64-encoded, because BraneRaAPI expects it
        // in the form field named data, not as a raw body.
        val body = serializeToJson(deckRequestModel)
        return service.postDeck(url = urlProvider.resolveUrl(ServiceEndpoint.BraneRaAPI,
                                                             "mobile/getDeck"),
                                v2Authorization = authenticationModel.auth0AuthenticationModel.authenticationString,
                                accessToken = authenticationModel.legacyAuthenticationModel.authenticationString,
                                data = AppUtils.encodeBase64(body))
    }

    /**
     * Fetch decks associated with the provided piece of content.
     */
    override fun getDecksForContent(authenticationModel: MultiAuthProvider,
                                    content: Content?): Call<ResponseBody>
    {
        // The course number parsed from the content is turned into a string and fills {courseId};
        // this post carries no body beyond the access_token field.
        return service.postCourseDecks(
                url = urlProvider.resolveUrl(ServiceEndpoint.BraneRaAPI,
                                             "mobile/getCourseDecks/course_id/{courseId}",
                                             makeParam("${ContentIdParser.parseCourseNumber(content)}","courseId")),
                v2Authorization = authenticationModel.auth0AuthenticationModel.authenticationString,
                accessToken = authenticationModel.legacyAuthenticationModel.authenticationString)
    }


    /**
     * Fetch decks that are currently deemed popular.
     */
    override fun getPopularDecksForCourse(authenticationModel: MultiAuthProvider,
                                          content: Content?,
                                          limit: Int): Call<ResponseBody>
    {
        // Uses the same course-number parsing as getDecksForContent, but targets FlashcardService
        // with header auth.
        return service.getPopularDecks(
                url = urlProvider.resolveUrl(ServiceEndpoint.FlashcardService,
                                             "/decks/{courseId}/popular",
                                             makeParam("${ContentIdParser.parseCourseNumber(content)}","courseId")),
                authString = authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    // Most methods take a @Url argument, so Retrofit uses that resolved absolute URL instead of
    // its configured base URL.
    interface FlashcardApi
    {
        @GET
        fun getPopularDecks(
                @Url url: String,
                @Header("Authorization") authString: String
        ): Call<ResponseBody>

        // @FormUrlEncoded makes Retrofit send each @Field as an application/x-www-form-urlencoded
        // pair in the POST body.
        @FormUrlEncoded
        @POST
        fun postDeck(
                @Url url: String,
                @Header("v2") v2Authorization: String,
                @Field("access_token") accessToken: String,
                @Field("data") data: String
        ): Call<ResponseBody>

        @FormUrlEncoded
        @POST
        fun postCourseDecks(
                @Url url: String,
                @Header("v2") v2Authorization: String,
                @Field("access_token") accessToken: String

        ): Call<ResponseBody>

        @GET
        fun getFlashcards(
                @Url url: String,
                @Header("Authorization") authString: String
        ): Call<ResponseBody>

        // With no @Url argument, "." resolves against the Retrofit base URL itself, so the filter
        // parameter is appended to that base.
        @GET(".")
        fun queryFilteredDecks(
                @Header("Authorization") authString: String,
                @Query("filter") filter: String,
        ): Call<ResponseBody>
    }
}
