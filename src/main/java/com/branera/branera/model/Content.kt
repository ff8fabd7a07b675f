/*
 * Models one piece of learning content as read from and written to JSON by Jackson, with each
 * property bound to a snake_case key through getter annotations. Custom deserializers turn the
 * date strings and the duration string into DateTime and Long values. The order, progress and
 * imageCachePath properties are kept out of JSON. The BaseContentEntity properties subTitle and
 * updatedAt have no storage of their own and read and write author and refreshedAt. The free
 * property is computed from cost.
 */
package com.branera.branera.model

import app.image.ImageSource
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.core.json.deserialize.StringToLongDeserializer
import com.branera.core.model.BaseContentEntity
import com.branera.branera.model.ca.exam.ContentDifficulty
import org.joda.time.DateTime

data class Content(

        @get:JsonProperty(value = "identifier")
        override var id: String? = null,

        @get:JsonProperty(value = "description")
        override var description: String? = null,

        @get:JsonProperty(value = "author")
        var author: String? = null,

        @get:JsonProperty(value = "created_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        override var createdAt: DateTime? = null,

        @get:JsonProperty(value = "title")
        override var title: String? = null,

        @get:JsonProperty(value = "refreshed_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var refreshedAt: DateTime? = null,

        @get:JsonProperty(value = "difficulty")
        var difficulty: ContentDifficulty? = null,

        @get:JsonProperty(value = "published_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var publishedAt: DateTime? = null,

        @get:JsonProperty(value = "tags")
        var tags: List<String> = ArrayList(),

        @get:JsonProperty(value = "banner_image")
        override var imageUrlPath: String? = null,

        @get:JsonProperty(value = "link")
        var link: String? = null,

        @get:JsonProperty(value = "provider")
        var provider: String? = null,

        @get:JsonProperty(value = "duration")
        @get:JsonDeserialize(using = StringToLongDeserializer::class)
        var duration: Long? = null,

        @get:JsonProperty(value = "author_id")
        var authorId: String? = null,

        @get:JsonProperty(value = "type")
        var type: ContentType? = null,

        @get:JsonProperty(value = "categories")
        var categories: List<String> = ArrayList(),

        @get:JsonProperty(value = "badge_image")
        var badgeImage: String? = null,

        @get:JsonProperty(value = "cert_prep")
        var certPrep: Boolean? = null,

        /**
         * The cost of the content; 0 means the content is free.
         */
        @get:JsonProperty(value = "cost")
        var cost: Int? = null,

        @field:JsonIgnore
        var order: Int?                 = null,

        @get:JsonIgnore
        var progress: Int? = null,

        @get:JsonIgnore
        var imageCachePath: String? = null) : BaseContentEntity, ImageSource {

    // subTitle has no backing field, so setting it overwrites author. It is kept out of JSON, so
    // only the author key carries this value.
    @get:JsonIgnore
    override var subTitle: String?
        get() = author
        set(value) {
            author = value
        }

    // updatedAt reads and writes refreshedAt. Unlike subTitle, it carries no JsonIgnore
    // annotation.
    override var updatedAt: DateTime?
        get() = refreshedAt
        set(value) {
            refreshedAt = value
        }

    // True only when cost is exactly 0. A null cost, as when the key is absent, gives false, and
    // so does a cost of 5.
    val free: Boolean
        get() = cost == 0

    // Returns id, so changing id also changes this image key.
    val imageId: String?
        get() = id

    // Declared in the class body, so it is left out of the data class's equals, hashCode, copy and
    // toString.
    @get:JsonIgnore
    override var deletedAt: DateTime? = null
}
