package com.branera.core.model.profile.skills

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import q.b.a.b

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
	var createdAt: b? = null,

	@get:JsonProperty("updated_at")
	@get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
	var updatedAt: b? = null,

	@get:JsonProperty("deleted_at")
	@get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
	var deletedAt: b? = null,

	@get:JsonProperty("url") var url: String? = null
)
