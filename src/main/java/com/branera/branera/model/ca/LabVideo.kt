/*
 * Holds one lab video record as read from or written to JSON, with each property bound to a
 * snake_case key through an annotation on its getter. Every property is nullable and defaults to
 * null, so a JSON object missing any key still maps, and absent fields stay null.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor that Jackson
 * can use before filling the mutable properties. The JSON key path is bound to s3Key, and both
 * timestamps are read through StringToDateTimeDeserializer into Joda DateTime values.
 */
data class LabVideo(
        @get:JsonProperty("id")
        var id: Int? = null,
        @get:JsonProperty("name")
        var name: String? = null,
        @get:JsonProperty("description")
        var description: String? = null,
        @get:JsonProperty("upload_file_name")
        var uploadFileName: String? = null,
        @get:JsonProperty("upload_file_size")
        var uploadFileSize: String? = null,
        @get:JsonProperty("upload_content_type")
        var uploadContentType: String? = null,
        @get:JsonProperty("attached_type")
        var attachedType: String? = null,
        @get:JsonProperty("attached_id")
        var attachedId: String? = null,
        @get:JsonProperty("created_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var createdAt: DateTime? = null,
        @get:JsonProperty("updated_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var updatedAt: DateTime? = null,
        @get:JsonProperty("order")
        var order: Int? = null,
        @get:JsonProperty("transcript_text_url")
        var transcriptTextUrl: String? = null,
        @get:JsonProperty("transcript_caption_url")
        var transcriptCaptionUrl: String? = null,
        @get:JsonProperty("transcript_published")
        var transcriptPublished: Boolean? = null,
        @get:JsonProperty("view")
        var view: String? = null,
        @get:JsonProperty("path")
        var s3Key: String? = null
)
