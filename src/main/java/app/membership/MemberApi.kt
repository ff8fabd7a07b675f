/*
 * Declares member lookup by UUID and free-text member search, each returning an unexecuted
 * Retrofit Call with the raw response body.
 */
package app.membership

import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

interface MemberApi {
    fun getMemberByUuid(authenticationModel: MultiAuthProvider, memberUuid: String?, ): Call<ResponseBody>
    fun searchMembers(
        authenticationModel: MultiAuthProvider,
        search:String?
    ): Call<ResponseBody>
}
