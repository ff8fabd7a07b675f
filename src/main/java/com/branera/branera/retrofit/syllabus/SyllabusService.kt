/*
 * Declares a service whose one call fetches a syllabus as a raw response body, given an auth
 * provider and optional content. It also declares the Jackson DTO that reads one syllabus item
 * from JSON and turns it into the Syllabus model. Several DTO fields also accept other JSON keys
 * through setter methods. Booleans, integers, durations and dates that arrive as strings are
 * parsed by custom deserializers, and a small request type carries a single id.
 */
package com.branera.branera.retrofit.syllabus

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToBooleanDeserializer
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.core.json.deserialize.StringToIntegerDeserializer
import com.branera.core.json.deserialize.StringToLongDurationDeserializer
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.Content
import com.branera.branera.model.Syllabus
import com.branera.branera.model.SyllabusType

import app.parsing.handler.EntityResponse

import okhttp3.ResponseBody

interface SyllabusService {
    /**
     * The call yields an unparsed ResponseBody, so turning it into SyllabusDto is not done here;
     * content may be null.
     */
    fun fetchSyllabus(multiAuthProvider: MultiAuthProvider, content: Content?): retrofit2.Call<ResponseBody>

    @Keep
    data class SyllabusDto(
        @get:JsonProperty("id")
        var id: String? = null,
        @get:JsonProperty("lesson_id")
        var lessonId: String? = null,
        @get:JsonProperty("courseId")
        var courseId: String? = null,
        @get:JsonProperty("title")
        var title: String? = null,
        @get:JsonDeserialize(using = StringToBooleanDeserializer::class)
        var inactive: Boolean? = null,
        @get:JsonProperty("desc")
        var description: String? = null,
        @get:JsonProperty("syllabus_order")
        @get:JsonDeserialize(using = StringToIntegerDeserializer::class)
        var syllabusOrder: Int? = null,
        @get:JsonProperty("content_type")
        var syllabusType: SyllabusType? = null,
        @get:JsonDeserialize(using = StringToLongDurationDeserializer::class)
        var duration: Long? = null,
        @get:JsonProperty("complete")
        var completed: Boolean? = null,
        @get:JsonDeserialize(using = StringToIntegerDeserializer::class)
        var trackId: Int? = null,
        @get:JsonDeserialize(using = StringToIntegerDeserializer::class)
        var certificationId: Int? = null,
        @get:JsonDeserialize(using = StringToBooleanDeserializer::class)
        var timed: Boolean? = null,
        @get:JsonDeserialize(using = StringToBooleanDeserializer::class)
        var active: Boolean? = null,
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var date: org.joda.time.DateTime? = null,
        @get:JsonProperty("suggested_duration")
        var suggestedDuration: Long? = null,
        @get:JsonProperty("suggested_num_questions")
        var suggestedNumQuestions: Int? = null,
        @get:JsonProperty("max_questions")
        var maxQuestions: Int? = null,
        @get:JsonProperty("remote_id")
        var remoteId: String? = null,
        @get:JsonProperty("name")
        var name: String? = null,
        @get:JsonProperty("markdownDesc")
        var markdownDescription: String? = null,
        @get:JsonProperty("url")
        var url: String? = null,
        @get:JsonProperty("video_url")
        var videoUrl: String? = null,
        @get:JsonProperty("transcriptSrc")
        var remoteSubtitleUrl: String? = null,
        @get:JsonProperty("section_id")
        var syllabusId: String? = null,
        @get:JsonProperty("identifier")
        var identifier: String? = null
    ) : EntityResponse<Syllabus> {

        // This sets the same courseId as the "courseId" key. If a payload holds both keys, the one
        // read last wins.
        @JsonSetter("course_id")
        fun altSetCourseId(value: String) {
            courseId = value
        }

        @JsonSetter("text")
        fun altSetDescription(value: String) {
            description = value
        }

        @JsonSetter("md_desc")
        fun altSetMarkdownDescription(value: String) {
            markdownDescription = value
        }

        @JsonSetter("lesson_name")
        fun altSetTitle(value: String) {
            title = value
        }

        // The value is taken as text: "12" gives 12, while "abc" or null gives null. Either way,
        // it overwrites any value already set from max_questions.
        @JsonSetter("question_count")
        fun setQuestionCount(value: String?) {
            maxQuestions = value?.toIntOrNull()
        }

        // Only id, title, type, courseId, order and description are carried over, and a Syllabus
        // is always returned. A null id becomes the text "null" through Kotlin's nullable
        // toString.
        override fun convertToEntity(): Syllabus? {
            return Syllabus(
                id = id.toString(),
                title = title,
                type = syllabusType,
                courseId = if (courseId != null) {
                    "LA_COURSE_$courseId"
                } else {
                    null
                },
                order = syllabusOrder,
                description = description
            )
        }
    }

    /**
     * When serialized through its getter annotation, this becomes a JSON body of the form {"id":
     * value}.
     */
    data class CourseSyllabusRequest(@get:JsonProperty("id") val id: String)
}
