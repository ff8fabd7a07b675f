package app.content.search

import api.client.BaseApiClient
import app.environment.Environment2
import app.environment.ServiceType
import app.environment.UrlResolver
import app.util.makeParam
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.retrofit.content.ContentService
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Searches the content catalogue through Algolia's query API: the search DTO is posted as
 * {"params": "..."} to the index, and the matches come back under "hits".
 */
class AlgoliaSearchApi(service: AlgoliaSearchService, objectMapper: ObjectMapper, urlProvider: UrlResolver) :
        BaseApiClient<AlgoliaSearchApi.AlgoliaSearchService>(service, objectMapper, urlProvider),
        ContentService {

    /**
     * The search needs no user token: Algolia takes the application id and search key sent as
     * headers by AlgoliaSearchService.
     */
    override fun searchContent(authProvider: MultiAuthProvider, searchDto: ContentService.AlgoliaSearchDto): Call<ResponseBody> {
        return service.query(
                urlProvider.resolveUrl(AlgoliaEndpoint, queryPath, indexName.makeParam("indexName")),
                applicationId,
                searchDto)
    }

    /**
     * Algolia's search host of the application; the same for every environment.
     */
    object AlgoliaEndpoint : ServiceType {
        override val key: String
            get() = "AlgoliaSearch"

        override fun getUrl(environment: Environment2): String = "https://$applicationId-dsn.algolia.net"
    }

    interface AlgoliaSearchService {

        @POST
        @Headers("X-Algolia-API-Key: $apiKey")
        fun query(@Url url: String,
                  @Header("X-Algolia-Application-Id") applicationId: String,
                  @Body searchDto: ContentService.AlgoliaSearchDto): Call<ResponseBody>
    }

    companion object {
        const val queryPath = "/1/indexes/{indexName}/query"
        const val indexName = "content"

        const val applicationId = "YOUR_ALGOLIA_APPLICATION_ID"
        const val apiKey = "YOUR_ALGOLIA_SEARCH_API_KEY"
    }
}
