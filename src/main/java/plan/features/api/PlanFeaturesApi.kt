/*
 * Contract for fetching plan features as a raw Retrofit call.
 */
package plan.features.api

import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody

interface PlanFeaturesApi {
    fun fetchFeatures(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>
}
