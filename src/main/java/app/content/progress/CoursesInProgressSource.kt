package app.content.progress

import app.parsing.handler.EntityResponse
import com.branera.branera.model.Content
import com.branera.branera.model.ContentType
import com.branera.core.json.deserialize.StringToIntegerDeserializer
import com.branera.core.model.auth.MultiAuthProvider
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * The courses the user has started; the response lists them under "courses_in_progress".
 */
interface CoursesInProgressSource {
    fun getCoursesInProgress(authenticationModel: MultiAuthProvider): Call<ResponseBody>

    /**
     * One started course: the legacy course id, its title and topic, and the percent done.
     */
    data class CourseInProgressDto(
        @get:JsonProperty("id")
        var id: String? = null,
        @get:JsonProperty("title")
        var title: String? = null,
        @get:JsonProperty("topic")
        var topic: String? = null,
        @get:JsonProperty("progress")
        @get:JsonDeserialize(using = StringToIntegerDeserializer::class)
        var progress: Int? = null
    ) : EntityResponse<Content> {

        // The legacy course id 7 becomes the content id "LA_COURSE_7"; a course without an id is
        // not stored.
        override fun convertToEntity(): Content? {
            return id?.let {
                Content(
                    id = "LA_COURSE_$it",
                    title = title,
                    type = ContentType.COURSE,
                    categories = listOfNotNull(topic),
                    progress = progress
                )
            }
        }
    }
}
