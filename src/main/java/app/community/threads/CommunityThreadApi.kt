/*
 * Declares the community thread operations and ThreadFilter, the mutable set of optional criteria
 * a thread fetch can carry. Callers set any subset of the filter's properties. Its toString then
 * renders the set ones as "name=value" pairs joined by "&", skipping nulls, non-positive ints and
 * blank strings. Its equals and hashCode compare all 22 criteria.
 */
package app.community.threads

import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.community.CommunityThread
import okhttp3.ResponseBody

interface CommunityThreadApi {

	/**
	 * The filter may be null; what is taken from it depends on the implementation.
	 */
	fun fetchThreads(authenticationModel: MultiAuthProvider, threadFilter: ThreadFilter?): retrofit2.Call<ResponseBody>
	fun createThread(authenticationModel: MultiAuthProvider, thread: CommunityThread?): retrofit2.Call<ResponseBody>
	fun updateThread(authenticationModel: MultiAuthProvider, thread: CommunityThread?): retrofit2.Call<ResponseBody>

	/**
	 * Every property is a var, and hashCode reads them all. A filter used as a hash key must not
	 * be changed while it is stored.
	 */
	class ThreadFilter(
			var skip: Int? = null,
			var limit: Int? = null,
			var orderBy: String? = null,
			var orderDir: String? = null,
			var communityGroupId: Int? = null,
			var createdByMemberId: Int? = null,
			var threadTypeId: Int? = null,
			var header: String? = null,
			var description: String? = null,
			var lastEditedByMemberId: Int? = null,
			var visible: Boolean? = null,
			var announcement: Boolean? = null,
			var achievement: Boolean? = null,
			var gagged: Boolean? = null,
			var sticky: Boolean? = null,
			var replyCount: Int? = null,
			var closedMessages: Boolean? = null,
			var laCourseId: Int? = null,
			var attentionFlag: Int? = null,
			var guide: Int? = null,
			var difficultyLevel: Int? = null,
			var categoryId: Int? = null
	) {

		// Scratch buffer for toString. It is reset at the start of each call and is left out of
		// equals and hashCode.
		private var outputString = ""

		// The separator is added before the new pair, so pairs come out in call order with "&"
		// between them.
		private fun appendParam(string: String) {

			addSeparator()

			outputString += string
		}

		private fun addSeparator() {

			// A "&" is added only when something is already written, so the first pair has no
			// leading "&". Every pair is a non-empty "x=y", so a blank check works the same as an
			// empty check here.
			when (outputString.isNotBlank()) {
				true -> {
					outputString += "&"
				}
				false -> {}
			}
		}

		// Null is skipped, but false is written, so visible=false gives "visible=false".
		private fun appendBoolean(field: String, value: Boolean?) {

			value?.let {
				appendParam("$field=$it")
			}
		}

		// Only positive values are added
		private fun appendInt(field: String, value: Int?) {

			// Zero and negatives are dropped like null. For example, skip=0 and skip=null both
			// leave "skip" out of the output.
			value?.let { intValue ->
				when (intValue > 0) {
					true -> {
						appendParam("$field=$intValue")
					}
					false -> {}
				}
			}
		}

		private fun appendString(field: String, value: String?) {

			// Null, empty and whitespace-only strings are skipped. Other strings are appended as
			// given, without URL encoding.
			when (value.isNullOrBlank().not()) {
				true -> {
					appendParam("$field=$value")
				}
				false -> {}
			}
		}

		// Joins the set filter values as "name=value" pairs separated by "&"
		override fun toString(): String {

			// Without this reset, a second call would append to the previous result.
			outputString = ""

			// The call order fixes the order of the pairs. For example, skip=0, limit=20,
			// orderBy="date", visible=true gives "limit=20&orderBy=date&visible=true".
			appendInt("skip", skip)
			appendInt("limit", limit)
			appendString("orderBy", orderBy)
			appendString("orderDir", orderDir)
			appendInt("communityGroupId", communityGroupId)
			// The createdByMemberId property is written under the key "createdBy";
			// lastEditedByMemberId likewise becomes "lastEditedBy".
			appendInt("createdBy", createdByMemberId)
			appendInt("threadTypeId", threadTypeId)
			appendString("header", header)
			appendString("description", description)
			appendInt("lastEditedBy", lastEditedByMemberId)
			appendBoolean("visible", visible)
			appendBoolean("announcement", announcement)
			appendBoolean("achievement", achievement)
			appendBoolean("gagged", gagged)
			appendBoolean("sticky", sticky)
			appendInt("replyCount", replyCount)
			appendBoolean("closedMessages", closedMessages)
			appendInt("laCourseId", laCourseId)
			appendInt("attentionFlag", attentionFlag)
			appendInt("guide", guide)
			appendInt("difficultyLevel", difficultyLevel)
			appendInt("categoryId", categoryId)

			return outputString
		}

		// Two filters are equal when all 22 criteria match, nulls included; outputString is
		// ignored.
		override fun equals(other: Any?): Boolean {

			if (this === other)
				return true
			if (other !is ThreadFilter)
				return false

			other as ThreadFilter

			if (skip == other.skip
					&& limit == other.limit
					&& orderBy == other.orderBy
					&& orderDir == other.orderDir
					&& communityGroupId == other.communityGroupId
					&& createdByMemberId == other.createdByMemberId
					&& threadTypeId == other.threadTypeId
					&& header == other.header
					&& description == other.description
					&& lastEditedByMemberId == other.lastEditedByMemberId
					&& visible == other.visible
					&& announcement == other.announcement
					&& achievement == other.achievement
					&& gagged == other.gagged
					&& sticky == other.sticky
					&& replyCount == other.replyCount
					&& closedMessages == other.closedMessages
					&& laCourseId == other.laCourseId
					&& attentionFlag == other.attentionFlag
					&& guide == other.guide
					&& difficultyLevel == other.difficultyLevel
					&& categoryId == other.categoryId) {

				return true
			}

			return false
		}

		override fun hashCode(): Int {
			// Kotlin's hashCode on a null value returns 0, so unset properties still add to the
			// hash. The same fields as equals are used, which keeps the two consistent.
			var result = skip.hashCode()
			result = 31 * result + limit.hashCode()
			result = 31 * result + orderBy.hashCode()
			result = 31 * result + orderDir.hashCode()
			result = 31 * result + communityGroupId.hashCode()
			result = 31 * result + createdByMemberId.hashCode()
			result = 31 * result + threadTypeId.hashCode()
			result = 31 * result + header.hashCode()
			result = 31 * result + description.hashCode()
			result = 31 * result + lastEditedByMemberId.hashCode()
			result = 31 * result + visible.hashCode()
			result = 31 * result + announcement.hashCode()
			result = 31 * result + achievement.hashCode()
			result = 31 * result + gagged.hashCode()
			result = 31 * result + sticky.hashCode()
			result = 31 * result + replyCount.hashCode()
			result = 31 * result + closedMessages.hashCode()
			result = 31 * result + laCourseId.hashCode()
			result = 31 * result + attentionFlag.hashCode()
			result = 31 * result + guide.hashCode()
			result = 31 * result + difficultyLevel.hashCode()
			result = 31 * result + categoryId.hashCode()
			return result
		}
	}

}
