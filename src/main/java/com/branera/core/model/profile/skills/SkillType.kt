package com.branera.core.model.profile.skills

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * Represents a skill type
 *
 * @property id is the skill type's ID
 * @property name is the name of the skill type
 * @property createdAt is the date and time that the skill type was created
 * @property updatedAt is the date and time that the skill type was updated
 * @property deletedAt is the date and time that the skill type was deleted
 *
 */
data class SkillType constructor(
	@get:JsonProperty("id") var id: String? = null,

	@get:JsonProperty("name") var name: String? = null,

	@get:JsonProperty("created_at")
	@get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
	var createdAt: DateTime? = null,

	@get:JsonProperty("updated_at")
	@get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
	var updatedAt: DateTime? = null,

	@get:JsonProperty("deleted_at")
	@get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
	var deletedAt: DateTime? = null,

	@get:JsonProperty("url") var url: String? = null
)
