/*
 * Defines the client calls for posting and deleting ratings, plus the JSON-mapped types they
 * carry. A caller wraps a PostRatingDTO in a PostRatingModel and passes it with a
 * MultiAuthProvider to postRating. The reply is read into a PostRatingResponse, which can then be
 * turned into a UserRating. The delete calls return raw response bodies.
 */
package com.branera.core.retrofit.ratings

import androidx.annotation.Keep
import app.sync.command.SyncResponse
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.ratings.UserRating
import okhttp3.ResponseBody
import retrofit2.Call

interface RatingsService {

    fun postRating(
        authProvider: MultiAuthProvider,
        model: PostRatingModel?
    ): Call<PostRatingResponse>

    fun deleteRating(
        authProvider: MultiAuthProvider,
        entityId: String?
    ): Call<ResponseBody>

    fun deleteRatingWithVersion(
        authProvider: MultiAuthProvider,
        entityId: String?,
        entityVersion: Int
    ): Call<ResponseBody>

    @Keep
    data class PostRatingModel @JsonCreator constructor(@JsonProperty("userId") var userId: String? = null,
                                                        @JsonProperty("modelUid") var modelUid: String? = null,
                                                        @JsonProperty("postRatingDTO") var postRatingDTO: PostRatingDTO? = null)

    /**
     * If the JSON leaves out category or score, they become an empty string and 0 rather than
     * null.
     */
    @Keep
    data class PostRatingDTO @JsonCreator constructor(
        @JsonProperty("category") var category: String = "",
        @JsonProperty("comment") var comment: String? = null,
        @JsonProperty("score") var score: Int = 0
    )

    /**
     * Both timestamps are parsed from strings into Joda DateTime values by
     * StringToDateTimeDeserializer.
     */
    data class PostRatingResponse(@get:JsonProperty("comment") var comment: String? = null,
                                  @get:JsonProperty("createdAt")
                                  @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
                                  var createdAt: org.joda.time.DateTime? = null,
                                  @get:JsonProperty("updatedAt")
                                  @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
                                  var updatedAt: org.joda.time.DateTime? = null,
                                  @get:JsonProperty("createdBy") var createdBy: String? = null,
                                  @get:JsonProperty("entityId") var entityId: String? = null,
                                  @get:JsonProperty("entityVersions") var entityVersion: Int? = null,
                                  @get:JsonProperty("score") var score: Int? = null
                                  ):
        SyncResponse<PostRatingResponse> {
        // The response object is its own entity unless replaced.
        @JsonIgnore
        override var responseEntity: PostRatingResponse? = this
        // @JsonIgnore keeps both sync fields out of JSON, so they are never read from or written
        // to the payload.
        @JsonIgnore
        override var error: String? = null

        // The arguments are passed by position, and the first three are all String?, so reordering
        // UserRating's parameters would still compile but would swap the values.
        fun toUserRating() = UserRating(createdBy, comment, entityId, entityVersion, score, createdAt, updatedAt)
    }
}
