/*
 * An exam attempt exchanged as JSON under snake_case keys. Mapped fields are nullable, so absent
 * keys stay null, while requestedCount stays out of JSON and defaults to 0.
 */
package com.branera.branera.model.ca.exam

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class ExamAttempt(
    @get:JsonProperty("attempt_id")
    var attemptId: String? = null,

    @get:JsonProperty("domain_id")
    var domainId: Int? = null,

    @get:JsonProperty("assessment_domain_id")
    var assessmentDomainId: Int? = null,

    @get:JsonProperty("question_count")
    var questionCount: Int? = null,

    @field:JsonIgnore
    var requestedCount: Int = 0
)
