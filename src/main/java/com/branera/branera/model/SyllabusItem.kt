/*
 * Holds one syllabus entry as read from JSON and used as a PlayableEntity. Jackson annotations on
 * the getters map wire keys onto the Kotlin names: section_id goes to syllabusId, module_id to
 * courseId, transcriptSrc to remoteSubtitleUrl and markdownDesc to markdownDescription. Fields
 * marked JsonIgnore stay out of the JSON mapping: subTitle, the local and remote paths,
 * videoProgress and the three timestamps. duration and inactive pass through the named custom
 * deserializers.
 */
package com.branera.branera.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToBooleanDeserializer
import com.branera.core.json.deserialize.StringToLongDurationDeserializer
import com.branera.core.model.video.PlayableEntity

import org.joda.time.DateTime

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and an item
 * can be built empty and filled through its var setters; a missing completed or inactive key
 * leaves false. As a data class, its equals and hashCode cover the ignored fields too, so two
 * items with the same id but different videoProgress are not equal.
 */
data class SyllabusItem(
    @get:JsonProperty("id")
    override var id: String? = null,
    @get:JsonProperty("title")
    override var title: String? = null,
    @get:JsonProperty("type")
    var type: SyllabusItemType? = null,
    @get:JsonProperty("order")
    var order: Int? = null,
    @get:JsonProperty("description")
    override var description: String? = null,
    @get:JsonIgnore
    override var subTitle: String? = null,
    @get:JsonProperty("markdownDesc")
    var markdownDescription: String? = null,
    @get:JsonProperty("duration")
    @get:JsonDeserialize(using = StringToLongDurationDeserializer::class)
    override var duration: Long? = null,
    @get:JsonProperty("url")
    var url: String? = null,
    @get:JsonProperty("video_url")
    var videoUrl: String? = null,
    @get:JsonProperty("transcriptSrc")
    override var remoteSubtitleUrl: String? = null,
    @get:JsonProperty("section_id")
    var syllabusId: String? = null,
    @get:JsonProperty("remote_id")
    var remoteId: String? = null,
    @get:JsonProperty("module_id")
    var courseId: String? = null,
    @get:JsonProperty("completed")
    override var completed: Boolean = false,
    @get:JsonProperty("inactive")
    @get:JsonDeserialize(using = StringToBooleanDeserializer::class)
    var inactive: Boolean = false,
    @get:JsonProperty("identifier")
    var identifier: String? = null,
    @get:JsonIgnore
    override var localSubtitleUrl: String? = null,
    @get:JsonIgnore
    override var videoProgress: Int? = null,
    @get:JsonIgnore
    override var createdAt: DateTime? = null,
    @get:JsonIgnore
    override var updatedAt: DateTime? = null,
    @get:JsonIgnore
    override var deletedAt: DateTime? = null,
    @get:JsonIgnore
    override var localUrl: String? = null,
    @get:JsonIgnore
    override var remoteUrl: String? = null
): PlayableEntity
