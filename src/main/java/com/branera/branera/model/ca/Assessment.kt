/*
 * Holds one assessment's data for JSON, with each property tied to a snake_case key through getter
 * annotations. The created_at and updated_at values are annotated with a custom string-to-DateTime
 * deserializer, while published_at and refreshed_at stay plain strings. The class joins the
 * ratings contract by exposing its id and name as that interface's entityId and title, so ratings
 * code reads and writes the same fields the JSON mapping uses. The rating object carries
 * JsonIgnore, so it is kept out of the JSON mapping.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.core.model.ratings.CoreRatings
import com.branera.core.model.ratings.CoreRatingsEntity
import org.joda.time.DateTime

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * and a bare instance starts with all scalars null, an empty domain list and a fresh CoreRatings.
 * Because rating is a constructor property, the generated equals, hashCode and copy include it
 * alongside the JSON fields.
 */
data class Assessment(
        @get:JsonProperty("id")
        var id: String? = null,
        @get:JsonProperty("name")
        var name: String? = null,
        @get:JsonProperty("description")
        var description: String? = null,
        @get:JsonProperty("passing_score")
        var passingScore: Float? = null,
        @get:JsonProperty("level_of_exam")
        var levelOfExam: String? = null,
        @get:JsonProperty("challenge_type")
        var challengeType: AssessmentEngineType? = null,
        @get:JsonProperty("assessment_domains")
        var assessmentDomains: List<AssessmentDomain> = ArrayList(),
        @get:JsonProperty("certification_period")
        var certificationPeriod: String? = null,
        @get:JsonProperty("time_limit")
        var timeLimit: String? = null,
        @get:JsonProperty("aid")
        var aid: Int? = null,
        @get:JsonProperty("internal_description")
        var internalDescription: String? = null,
        @get:JsonProperty("length")
        var length: Int? = null,
        @get:JsonProperty("created_by")
        var createdBy: Int? = null,
        @get:JsonProperty("certification")
        var certification: Boolean? = null,
        @get:JsonProperty("certification_prefix")
        var certificationPrefix: String? = null,
        @get:JsonProperty("created_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var createdAt: DateTime? = null,
        @get:JsonProperty("updated_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var updatedAt: DateTime? = null,
        @get:JsonProperty("published")
        var published: Boolean? = null,
        @get:JsonProperty("uid")
        var uid: String? = null,
        @get:JsonProperty("lab_id")
        var labId: String? = null,
        @get:JsonProperty("lab_type")
        var labType: String? = null,
        @get:JsonProperty("beta")
        var beta: Boolean? = null,
        @get:JsonProperty("disabled")
        var disabled: Boolean? = null,
        @get:JsonProperty("instructions")
        var instructions: String? = null,
        @get:JsonProperty("hinting")
        var hinting: Boolean? = null,
        @get:JsonProperty("question_count")
        var questionCount: Int? = null,
        @get:JsonProperty("avg_completion_time")
        var averageCompletionTime: String? = null,
        @get:JsonProperty("internal_name")
        var internalName: String? = null,
        @get:JsonProperty("published_at")
        var publishedAt: String? = null,
        @get:JsonProperty("refreshed_at")
        var refreshedAt: String? = null,
        @get:JsonProperty("created_by_name")
        var createdByName: String? = null,
        @get:JsonProperty("review_status")
        var reviewStatus: String? = null,
        @get:JsonProperty("time_limit_raw")
        var timeLimitRaw: Int? = null,
        @get:JsonIgnore
        override var rating: CoreRatings = CoreRatings()
) : CoreRatingsEntity {
    // Has no storage of its own: reading returns id and assigning writes id, so setting entityId
    // to "a1" makes id "a1" as well.
    override var entityId: String? get() = this.id
        set(value) { this.id = value }

    // Aliases name in the same way, so a null name gives a null title, and renaming through either
    // property changes both.
    override var title: String? get() = this.name
        set(value) { this.name = value }
}
