/*
 * Declares the activity tracking contract and the Jackson DTOs it uses. @get:JsonProperty maps
 * snake_case JSON keys onto camelCase properties. Because every constructor parameter has a
 * default (an empty list or null), each DTO also gets a no-argument constructor.
 */
package app.activity

import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.activity.UserActivity
import okhttp3.ResponseBody
import retrofit2.Call

interface ActivityTracker {
    fun getCourseProgress(authenticationModel: MultiAuthProvider): Call<ResponseBody>

    fun sendActivity(authenticationModel: MultiAuthProvider, activity: UserActivity?): Call<ResponseBody>

    /**
     * Splits progress into finished items, kept as full UserActivity objects, and per-course
     * entries that are only partly complete.
     */
    data class CourseProgressRootDto(
        @get:JsonProperty("complete")
        var completeItems: List<UserActivity> = mutableListOf(),
        @get:JsonProperty("incomplete")
        var incompleteItems: List<CourseIncompleteDto> = mutableListOf()
    )

    data class CourseIncompleteDto(
        @get:JsonProperty("course_id")
        var courseId: String? = null,
        @get:JsonProperty("items_ids")
        var itemIds: List<String> = mutableListOf(),
        @get:JsonProperty("completed_items")
        var completedIds: List<String> = mutableListOf(),
        @get:JsonProperty("percent_complete")
        var percentComplete: Int? = null
    )

    /**
     * ActivityRepository.sendActivity fills remote_noun from the activity's remoteId.
     */
    data class ActivityDto(
        @get:JsonProperty("verb")
        var verb: String? = null,
        @get:JsonProperty("noun")
        var noun: String? = null,
        @get:JsonProperty("remote_noun")
        var remoteNoun: String? = null
    )
}
