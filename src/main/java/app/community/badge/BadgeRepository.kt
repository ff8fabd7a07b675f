/*
 * Declares the badge lookup, which returns an unexecuted Call for the caller to run.
 */
package app.community.badge

import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

interface BadgeRepository {
    fun getBadge(authenticationModel: MultiAuthProvider, internalId: String?): Call<ResponseBody>
}
