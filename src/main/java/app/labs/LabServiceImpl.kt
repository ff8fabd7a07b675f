/*
 * Builds the Retrofit call that fetches a single lab by its internal id. It resolves the
 * LabKeepService URL through the inherited urlProvider and sends the auth0 string as the
 * Authorization header. The returned Call is not executed here.
 */
package app.labs

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

class LabServiceImpl(service: LabApi,
                     objectMapper: ObjectMapper,
                     urlProvider: UrlResolver) : LabRepository,
                                                 BaseApiClient<LabServiceImpl.LabApi>(service,
                                                                                      objectMapper,
                                                                                      urlProvider)
{
    companion object {}

    override fun fetchLab(authenticationModel: MultiAuthProvider, id: String?): Call<ResponseBody>
    {
        // The id fills the {internalId} placeholder as a name-value pair, and a null id is
        // replaced with an empty string before it is substituted.
        return service.getLab(
                urlProvider.resolveUrl(
                        ServiceEndpoint.LabKeepService,
                        "/labs/{internalId}",
                        "internalId" to id.orEmpty()
                ),
                authenticationModel.auth0AuthenticationModel.authenticationString
        )
    }

    interface LabApi
    {
        @GET
        fun getLab(
                @Url url: String,
                @Header("Authorization") authString: String
        ): Call<ResponseBody>
    }


}
