/*
 * Builds Retrofit calls that fetch a study guide for a content id or download one from a full URL.
 * Both methods delegate to the nested LannoZaService, whose methods receive the complete URL at
 * call time through @Url.
 */
package app.api.studyguides

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import h.d.b.navigation.ContentIdParser
import app.util.makeParam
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
import retrofit2.http.Streaming
import retrofit2.http.Url

class LannoZaApi(service: LannoZaApi.LannoZaService, objectMapper: ObjectMapper, urlProvider: UrlResolver)
    : BaseApiClient<LannoZaApi.LannoZaService>(service, objectMapper, urlProvider), LannoZaContract {

    override fun fetchLannoZa(authenticationModel: MultiAuthProvider, contentId: String?): Call<ResponseBody> {
        // The raw id is wrapped in Content and reduced to its course number, and the string
        // template turns that number into the path value.
        val associatedId = "${ContentIdParser.parseCourseNumber(Content(contentId))}"

        // The path template is resolved against the BraneRaAPI endpoint. The Auth0 token goes in
        // the v2 header and the legacy token goes in the form body as access_token.
        return service.postLannoZa(
            urlProvider.resolveUrl(
                ServiceEndpoint.BraneRaAPI,
                "mobile/study_guides/id/{associatedId}",
                makeParam(associatedId, "associatedId")),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            authenticationModel.legacyAuthenticationModel.authenticationString)
    }

    override fun fetchLannoZaByUrl(url: String?): Call<ResponseBody> {
        // A null url is replaced by an empty string because the @Url parameter is non-null.
        return service.getLannoZaFromUrl(url ?: "")
    }

    /**
     * Network Interface
     */
    interface LannoZaService {

        @FormUrlEncoded
        @POST
        fun postLannoZa(@Url url: String,
                           @Header("v2") auth0Token: String,
                           @Field("access_token") legacyToken: String) : Call<ResponseBody>

        @GET
        @Streaming
        fun getLannoZaFromUrl(@Url url: String) : Call<ResponseBody>
    }
}
