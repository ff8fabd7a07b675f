/*
 * Describes one syllabus entry as a BaseContentEntity whose id, title, description and
 * content_type (read into SyllabusType) are mapped from JSON by Jackson.
 */
package com.branera.branera.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.BaseContentEntity
import org.joda.time.DateTime

data class Syllabus(
    @get:JsonProperty("id")
    override var id: String? = null,
    @get:JsonProperty("title")
    override var title: String? = null,
    @get:JsonProperty("content_type")
    var type: SyllabusType? = null,
    @get:JsonProperty("description")
    override var description: String? = null,
    @get:JsonIgnore
    var courseId: String? = null,
    @get:JsonIgnore
    var order: Int? = null,
    @get:JsonIgnore
    override var subTitle: String? = null,
    @get:JsonIgnore
    override var createdAt: DateTime? = null,
    @get:JsonIgnore
    override var updatedAt: DateTime? = null,
    @get:JsonIgnore
    override var deletedAt: DateTime? = null
) : BaseContentEntity
