package app.api.studyguides

import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Interface for the model to fetch and download a study guide.
 */
interface LannoZaContract {

    /**
     * Posts for the guide of the given content id with both auth tokens.
     */
    fun fetchLannoZa(authenticationModel: MultiAuthProvider, contentId: String?): Call<ResponseBody>

    fun fetchLannoZaByUrl(url: String?): Call<ResponseBody>
}
