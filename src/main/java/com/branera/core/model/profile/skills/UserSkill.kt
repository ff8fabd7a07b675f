package com.branera.core.model.profile.skills

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * Represents a UserSkill
 *
 */
data class UserSkill constructor(
	@get:JsonProperty("id") var id: String? = null,

	@get:JsonProperty("user_id") var userId: String? = null,

	@get:JsonProperty("duration") var duration: SkillDuration? = null,

	@get:JsonProperty("created_at")
	@get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
	var createdAt: DateTime? = null,

	@get:JsonProperty("updated_at")
	@get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
	var updatedAt: DateTime? = null,

	@get:JsonProperty("deleted_at")
	@get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
	var deletedAt: DateTime? = null,

	@get:JsonProperty("url") var url: String? = null,

	@get:JsonProperty("skill") var skillType: SkillType? = null,

	@get:JsonProperty("skill_level") var skillLevel: SkillLevel? = null,

	/** The skill type id is a hidden prop, ignored by JSON */
	@get:JsonIgnore var skillTypeId: String? = null,

	/** The skill level id is a hidden prop, ignored by JSON */
	@get:JsonIgnore var skillLevelId: String? = null
)
