/*
 * Declares one operation that builds a lab fetch call from auth and an id.
 */
package app.labs

import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

interface LabRepository
{
    fun fetchLab(
                 authenticationModel: MultiAuthProvider,
                 id: String?): Call<ResponseBody>
}
