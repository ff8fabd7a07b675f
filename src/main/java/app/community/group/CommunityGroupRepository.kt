/*
 * Declares the community group operations: fetch, invite, update, create and list, each returning
 * an unexecuted Call. It also defines two request types. The first is a query object that renders
 * its set fields as an ampersand-joined query string. The second is an invitation payload whose
 * group id is kept out of the JSON body, so only the invitee id is serialized.
 */
package app.community.group

import app.community.filter.CommunityFilterDto
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.community.CommunityGroup
import okhttp3.ResponseBody
import retrofit2.Call

interface CommunityGroupRepository {
    fun getCommunityGroup(authenticationModel: MultiAuthProvider, id: Int?): Call<ResponseBody>

    fun createInvitation(authenticationModel: MultiAuthProvider, invitation: CommunityGroupInvitationDto?): Call<ResponseBody>

    fun updateCommunityGroup(authenticationModel: MultiAuthProvider, group: CommunityGroup?): Call<ResponseBody>

    fun createCommunityGroup(authenticationModel: MultiAuthProvider, group: CommunityGroup?): Call<ResponseBody>

    fun listCommunityGroups(
            authenticationModel: MultiAuthProvider,
            query: CommunityGroupQuery?,
            filter: CommunityFilterDto?
    ): Call<ResponseBody>

    /**
     * Every field is optional, and toString writes only the fields that are set.
     */
    data class CommunityGroupQuery(
            var skip: Int? = null,
            var limit: Int? = null,
            var orderBy: String? = null,
            var orderDir: String? = null,
            var createdByMemberId: Int? = null,
            var name: String? = null,
            var public: Boolean? = null,
            var org: Boolean? = null,
            var memberCanInvite: Boolean? = null,
            var laCourseId: Int? = null
    ) {
        // Declared in the class body, so it is left out of the data class equals, hashCode and
        // copy. toString clears it before rebuilding it, so repeated calls do not pile up.
        private var outputString = ""
        private fun appendParam(value: String) {
            appendSeparator()
            outputString += value
        }

        private fun appendSeparator() {
            // Writes "&" only once something has been written, so the result never starts with a
            // separator.
            if (outputString.isNotBlank()) outputString += "&"
        }

        // Counts and the course id must be positive, while strings must be non-blank. For example,
        // skip=0, limit=20, name="x", public=false gives "limit=20&name=x&public=false", because
        // skip 0 is dropped.
        override fun toString(): String {
            this.outputString = ""
            if (skip?.let { it > 0 } == true) {
                appendParam("skip=$skip")
            }
            if (limit?.let { it > 0 } == true)
                appendParam("limit=$limit")
            if (!orderBy.isNullOrBlank())
                appendParam("orderBy=$orderBy")
            if (!orderDir.isNullOrBlank())
                appendParam("orderDir=$orderDir")
            if (createdByMemberId != null)
                appendParam("createdByMemberId=$createdByMemberId")
            if (!name.isNullOrBlank())
                appendParam("name=$name")
            if (public != null)
                appendParam("public=$public")
            if (org != null)
                appendParam("org=$org")
            if (memberCanInvite != null)
                appendParam("memberCanInvite=$memberCanInvite")
            if (laCourseId?.let { it > 0 } == true)
                appendParam("laCourseId=$laCourseId")

            return outputString
        }
    }

    /**
     * groupId is marked to stay out of JSON, because the service sends it in the URL path instead.
     */
    data class CommunityGroupInvitationDto(
            @JsonIgnore
            var groupId: Int,
            @get:JsonProperty("inviteeUuid")
            var memberUuid: String
    )
}
