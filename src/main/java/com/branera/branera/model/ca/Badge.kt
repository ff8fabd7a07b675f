/*
 * Describes a badge for Jackson to map to and from snake_case JSON. Each constructor property puts
 * its JSON key on the getter, so output uses those keys. Two setters let the badge name come from
 * either of two input keys. List properties default to empty lists, and locked defaults to false,
 * while every other optional value starts as null.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDoubleDeserializer

/**
 * passing_score is read through StringToDoubleDeserializer instead of Jackson's default number
 * handling. The Kotlin names id, badgeName and assessmentEngineType are written as remote_id, name
 * and challenge_type.
 */
data class Badge(
    @get:JsonProperty("remote_id")
    var id: String? = null,
    @get:JsonProperty("image_file_name")
    var imageFileName: String? = null,
    @get:JsonProperty("image_content_type")
    var imageContentType: String? = null,
    @get:JsonProperty("image_file_size")
    var imageFileSize: Int? = null,
    @get:JsonProperty("banner_file_name")
    var bannerFileName: String? = null,
    @get:JsonProperty("banner_content_type")
    var bannerContentType: String? = null,
    @get:JsonProperty("banner_file_size")
    var bannerFileSize: Int? = null,
    @get:JsonProperty("cost")
    var cost: Int? = null,
    @get:JsonProperty("color_id")
    var colorId: Int? = null,
    @get:JsonProperty("name")
    var badgeName: String? = null,
    @get:JsonProperty("badge_description")
    var badgeDescription: String? = null,
    @get:JsonProperty("passing_score")
    @JsonDeserialize(using = StringToDoubleDeserializer::class)
    var passingScore: Double? = null,
    @get:JsonProperty("length")
    var length: Int? = null,
    @get:JsonProperty("created_by")
    var createdBy: Int? = null,
    @get:JsonProperty("published")
    var published: Boolean? = null,
    @get:JsonProperty("level_of_exam")
    var levelOfExam: String? = null,
    @get:JsonProperty("lab_id")
    var labId: String? = null,
    @get:JsonProperty("lab_type")
    var labType: String? = null,
    @get:JsonProperty("beta")
    var beta: Boolean? = null,
    @get:JsonProperty("marketing_bullets")
    var marketingBullets: List<String> = ArrayList(),
    @get:JsonProperty("time_limit")
    var timeLimit: String? = null,
    @get:JsonProperty("disabled")
    var disabled: Boolean? = null,
    @get:JsonProperty("instructions")
    var instructions: String? = null,
    @get:JsonProperty("hinting")
    var hinting: Boolean? = null,
    @get:JsonProperty("video_path")
    var videoPath: String? = null,
    @get:JsonProperty("s3_key")
    var s3Key: String? = null,
    @get:JsonProperty("video")
    var video: LabVideo? = null,
    @get:JsonProperty("categories")
    var categories: List<Tag> = ArrayList(),
    @get:JsonProperty("tags")
    var tags: List<Tag> = ArrayList(),
    @get:JsonProperty("assessment_domains")
    var assessmentDomains: List<AssessmentDomain> = ArrayList(),
    @get:JsonProperty("aid")
    var aid: Int? = null,
    @get:JsonProperty("badge_image")
    var badgeImage: String? = null,
    @get:JsonProperty("banner_image")
    var bannerImage: String? = null,
    @get:JsonProperty("color")
    var color: String? = null,
    @get:JsonProperty("locked")
    var locked: Boolean? = false,
    @get:JsonProperty("challenge_type")
    var assessmentEngineType: AssessmentEngineType? = null,
) {

    // The badge name may arrive as either `name` or `badge_name`; both map to badgeName.
    @JsonSetter("name")
    fun mainSetBadgeName(value: String?){
        // A null value is stored as given, so it clears any name that was set earlier.
        badgeName = value
    }

    // Only the getter's key, name, is ever written, so badge_name is read but never output.
    @JsonSetter("badge_name")
    fun altSetBadgeName(value: String?){
        // Both setters write the same property. If a payload carries both keys, the setter applied
        // last decides the value.
        badgeName = value
    }
}
