package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.core.model.BaseContentEntity
import com.branera.core.model.Category
import com.branera.core.model.ratings.CoreRatings
import com.branera.core.model.ratings.CoreRatingsEntity
import app.image.ImageSource
import org.joda.time.DateTime
import org.markdownj.MarkdownProcessor

/**
 * Labs API response body data object.
 *
 * @param [id] The ID of the lab
 * @param [remoteId] The remote ID of the Lab
 * @param [imageFileName] The file name of the Lab image
 * @param [imageContentType] The content type of the Lab image
 * @param [imageFileSize] The file size of the Lab image
 * @param [imageUpdatedAt] The date the Lab image was last updated
 * @param [cost] The cost of the Lab
 * @param [badgeImage] The URL path of the Lab badge image
 * @param [bannerImage] The URL path of the Lab banner image
 * @param [createdAt] The date the Lab was created
 * @param [updatedAt] The date the Lab was last updated
 * @param [title] The Lab title
 * @param [description] The Lab description
 * @param [published] Flag that indicates if the Lab is published
 * @param [uid] The Lab UID
 * @param [timeLimit] The time limit of the Lab
 * @param [averageCompletionTime] The average completion time of the Lab
 * @param [diagramImage] The URL path of the Lab diagram image
 * @param [labId] The Lab ID
 * @param [labType] The Lab type
 * @param [labGuide] The study guide for the Lab
 * @param [difficulty] The numeric difficulty of the Lab
 * @param [disabled] Flag that indicates if the Lab is disabled
 * @param [instructions] The lab instructions
 * @param [gradable] Flag that indicates if the Lab is gradable
 * @param [categories] The list of categories that the Lab belongs to
 * @param [videos] The list of videos that belong to the Lab
 * @param [tasks] The list of tasks that belong to the Lab
 * @param [labServiceInfo] The lab service information
 * @param [rating] The Lab ratings
 * @param [imageCachePath] The path to the locally cached image
 */
data class Lab(

    @get:JsonProperty("id")
    override var id: String? = null,

    @get:JsonProperty("remote_id")
    var remoteId: String? = null,
    @get:JsonProperty("image_file_name")
    var imageFileName: String? = null,
    @get:JsonProperty("image_content_type")
    var imageContentType: String? = null,
    @get:JsonProperty("image_file_size")
    var imageFileSize: Int? = null,
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    @get:JsonProperty("image_updated_at")
    var imageUpdatedAt: DateTime? = null,
    @get:JsonProperty("cost")
    var cost: Int? = null,

    @get:JsonProperty("image_url")
    var badgeImage: String? = null,
    @get:JsonProperty("banner_url")
    var bannerImage: String? = null,
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    @get:JsonProperty("created_at")
    override var createdAt: DateTime? = null,
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    @get:JsonProperty("updated_at")
    override var updatedAt: DateTime? = null,
    @get:JsonProperty("name")
    override var title: String? = null,
    @get:JsonProperty("description")
    override var description: String? = null,

    @get:JsonProperty("published")
    var published: Boolean? = null,

    @get:JsonProperty("uid")
    var uid: String? = null,
    @get:JsonProperty("time_limit")
    var timeLimit: String? = null,
    @get:JsonProperty("avg_completion_time")
    var averageCompletionTime: String? = null,
    @get:JsonProperty("diagram_image")
    var diagramImage: String? = null,
    @get:JsonProperty("lab_id")
    var labId: String? = null,
    @get:JsonProperty("lab_type")
    var labType: String? = null,
    @get:JsonProperty("lab_guide")
    var labGuide: String? = null,
    @get:JsonProperty("difficulty")
    var difficulty: Int? = null,
    @get:JsonProperty("disabled")
    var disabled: Boolean? = null,
    @get:JsonProperty("instructions")
    var instructions: String? = null,
    @get:JsonProperty("gradable")
    var gradable: Boolean? = null,

    @get:JsonProperty("categories")
    var categories: List<Category> = mutableListOf(),
    @get:JsonProperty("videos")
    var videos: MutableList<LabVideo> = mutableListOf(),
    @get:JsonProperty("tasks")
    var tasks: MutableList<LabTask> = mutableListOf(),
    @get:JsonProperty("lab_services")
    var labServiceInfo: LabServiceInfo? = null,

    @get:JsonIgnore
    override var rating: CoreRatings = CoreRatings(),
    @get:JsonIgnore
    var imageCachePath: String? = null
) : BaseContentEntity, CoreRatingsEntity, ImageSource {

    // Declared in the body rather than the constructor, so it is left out of the data class
    // equals, hashCode, toString and copy.
    override var deletedAt: DateTime? = null

    // Also outside the constructor, so two Labs differing only in subTitle still compare equal.
    override var subTitle: String? = null

    // Keeps the current id when a null value is assigned
    override var entityId: String?
        get() = id
        set(value) {
            // Clearing the id has to go through id itself, since null here is ignored.
            id = value ?: id
        }

    // Image identity follows remoteId, not id, and is kept out of serialized JSON.
    @get:JsonIgnore
    val imageId: String?
        get() = remoteId

    // Keeps the current badge image when a null value is assigned
    @get:JsonIgnore
    override var imageUrlPath: String?
        get() = badgeImage
        set(value) {
            // The image path is the badge image (the "image_url" field), not the banner, so cached
            // images correspond to the badge.
            badgeImage = value ?: badgeImage
        }

    // Jackson routes the "lab_guide" field through this setter, so the stored guide is the
    // converted markup rather than the raw text, and the getter later serializes that converted
    // form.
    @JsonSetter("lab_guide")
    fun setLannoZa(guide: String?) {
        // A null guide leaves labGuide as it was instead of clearing it.
        if (guide != null) {
            // A new converter is created per call, so nothing is shared between deserializations.
            labGuide = MarkdownProcessor().markdown(guide)
        }
    }
}
