/*
 * Declares the community message endpoints as calls that take the caller's MultiAuthProvider and
 * return an unexecuted Retrofit Call with the raw ResponseBody. QueryParams turns optional search
 * filters into the single string that listMessages sends.
 */
package app.community

import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.community.CommunityMessage
import okhttp3.ResponseBody
import retrofit2.Call

interface CommunityApi {
    fun listMessages(authenticationModel: MultiAuthProvider, queryParams: QueryParams?): Call<ResponseBody>
    fun deleteMessage(authenticationModel: MultiAuthProvider, messageId: Int?): Call<ResponseBody>
    fun createMessage(authenticationModel: MultiAuthProvider, message: CommunityMessage?): Call<ResponseBody>
    fun getThreadMessages(authenticationModel: MultiAuthProvider, threadId: Int?): Call<ResponseBody>
    fun updateMessage(authenticationModel: MultiAuthProvider, message: CommunityMessage?): Call<ResponseBody>

    //----------------------------------------------------------------------------------------------
    // Builds the "key=value&..." string sent with listMessages; unset, non-positive or blank values are skipped.
    data class QueryParams(var skip: Int? = null,
                           var limit: Int? = null,
                           var orderBy: String? = null,
                           var orderDir: String? = null,
                           var threadId: Int? = null,
                           var text: String? = null,
                           var createdBy: Int? = null
    ) {
        // This is a scratch buffer that toString rebuilds on each call. It is declared outside the
        // constructor, so it is not part of equals, hashCode or copy.
        var outputString = ""

        fun append(s: String) {
            appendSeparator()
            outputString += s
        }

        fun appendSeparator() {
            // "&" is added only once something has been written, so the first pair has no leading
            // separator.
            if (!outputString.isNullOrBlank()) {
                outputString += "&"
            }
        }
        fun appendIntParam(s: String, integer: Int?) {
            // Zero and negative numbers are dropped as well as null, so skip = 0 never appears.
            if (integer != null && integer > 0) {
                append(s + "=" + integer)
            }
        }

        fun appendStringParam(s: String, s1: String?) {
            if (!s1.isNullOrBlank()) {
                append(s + "=" + s1)
            }
        }

        override fun toString(): String {
            // The buffer is reset first so that repeated calls don't pile up pairs. For example,
            // skip=0, limit=20, orderBy="date", text=" " gives "limit=20&orderBy=date". The order
            // of the pairs follows the calls below, not the constructor.
            outputString = ""

            appendIntParam("skip", skip)
            appendIntParam("limit", limit)
            appendStringParam("orderBy", orderBy)
            appendStringParam("orderDir", orderDir)
            appendIntParam("threadId", threadId)
            appendStringParam("text", text)
            appendIntParam("createdBy", createdBy)
            return outputString
        }
    }
}
