/*
 * Fetches all categories by resolving the categories path against the AdminService endpoint and
 * passing the full URL to a Retrofit GET. The Call is returned without being executed and carries
 * the raw response body.
 */
package api.category

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

class CategoryApi(service: CategoryRetrofitService, objectMapper: ObjectMapper, urlProvider: UrlResolver) :
        BaseApiClient<CategoryApi.CategoryRetrofitService>(service, objectMapper, urlProvider),
        CategoryClient {

    companion object {
        const val getAllCategoriesPath = "/categories"
    }

    override fun fetchCategories(authenticationModel: MultiAuthProvider): Call<ResponseBody> =
            service.getCategoriesByPath(urlProvider.resolveUrl(ServiceEndpoint.AdminService, getAllCategoriesPath))

    interface CategoryRetrofitService {

        // @Url carries the whole resolved address, so the path is not appended to Retrofit's base
        // URL.
        @GET
        fun getCategoriesByPath(@Url path: String): Call<ResponseBody>
    }
}
