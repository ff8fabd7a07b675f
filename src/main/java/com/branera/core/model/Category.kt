/*
 * Category is a data record that Jackson maps from the JSON keys on its getters, including
 * snake_case names such as created_at and category_image. Both date fields are set to parse
 * through StringToDateTimeDeserializer. imageUrlPath fulfils the ImageSource contract, while
 * imageCachePath is left out of JSON mapping.
 */
package com.branera.core.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import app.image.ImageSource
import org.joda.time.DateTime

data class Category(
    @get:JsonProperty("uid")
    var uid: String? = null,

    @get:JsonProperty("id")
    var id: Int? = null,

    @get:JsonProperty("name")
    var name: String? = null,

    @get:JsonProperty("created_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var createdAt: DateTime? = null,

    @get:JsonProperty("updated_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var updatedAt: DateTime? = null,

    @get:JsonProperty("description")
    var description: String? = null,

    @get:JsonProperty("category_image")
    override var imageUrlPath: String? = null,

    @JsonIgnore
    var imageCachePath: String? = null
) : ImageSource {

    /**
     * Returns the string uid, not the numeric id, so it is null whenever uid is.
     */
    val imageId: String?
        get() = uid

}
