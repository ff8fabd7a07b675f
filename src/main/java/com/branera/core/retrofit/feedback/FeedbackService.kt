/*
 * Builds the JSON body for submitting feedback and declares the call that returns the raw
 * response. generateRequestWith puts a requester, subject and comment into a FeedbackRequest,
 * appends any custom fields and tags to its lists, and wraps it in a DTO serialized under
 * "request".
 */
package com.branera.core.retrofit.feedback

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import okhttp3.ResponseBody
import retrofit2.Call

interface FeedbackService {

    fun submitFeedback(userName: String,
                       userEmail: String,
                       subject: String,
                       request: String): Call<ResponseBody>

    @Keep
    data class FeedbackRequestDTO(@get:JsonProperty("request") var request: FeedbackRequest) {

        companion object {
            /**
             * A null email is kept as null on the requester. The empty default lists add nothing.
             */
            fun generateRequestWith(name: String,
                                    email: String?,
                                    subject: String,
                                    body: String,
                                    customFields: List<Any> = listOf(),
                                    tags: List<String> = listOf()): FeedbackRequestDTO {

                FeedbackRequest(
                        requester = FeedbackRequester(name, email),
                        subject = subject,
                        comment = FeedbackComment(body)
                ).run {
                    // The lists are fresh ArrayList defaults for each instance, so for example
                    // tags ["a","b"] yield exactly a two-element "tags" array.
                    this.customFields.addAll(customFields)
                    this.tags.addAll(tags)
                    // This return inside run exits generateRequestWith itself.
                    return FeedbackRequestDTO(this)
                }
            }
        }
    }

    @Keep
    data class FeedbackRequest(
            @get:JsonProperty("requester") var requester: FeedbackRequester?,
            @get:JsonProperty("subject") var subject: String,
            @get:JsonProperty("comment") var comment: FeedbackComment,
            @get:JsonProperty("custom_fields") var customFields: MutableList<Any> = ArrayList(),
            @get:JsonProperty("tags") var tags: MutableList<String> = ArrayList())

    @Keep
    data class FeedbackComment(
            @get:JsonProperty("body") var body: String)

    @Keep
    data class FeedbackRequester(@get:JsonProperty("name") var name: String,
                                 @get:JsonProperty("email") var email: String? = null)

}
