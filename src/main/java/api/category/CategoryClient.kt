/*
 * Declares the category fetch, which returns an unexecuted Retrofit call for the raw response
 * body.
 */
package api.category

import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

interface CategoryClient {

    fun fetchCategories(authenticationModel: MultiAuthProvider): Call<ResponseBody>
}
