/*
 * Holds one assessment-domain record for JSON, naming its properties with snake_case keys such as
 * domain_id and assessment_id and nesting a full Domain.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every property is nullable, and weight is kept as a string, so callers must parse it before any
 * arithmetic.
 */
data class AssessmentDomain(
        @get:JsonProperty("id")
        var id: Int? = null,
        @get:JsonProperty("name")
        var name: String? = null,
        @get:JsonProperty("description")
        var description: String? = null,
        @get:JsonProperty("domain_id")
        var domainId: Int? = null,
        @get:JsonProperty("assessment_id")
        var assessmentId: Int? = null,
        @get:JsonProperty("weight")
        var weight: String? = null,
        @get:JsonProperty("disabled")
        var disabled: Boolean? = null,
        @get:JsonProperty("domain")
        var domain: Domain? = null
)
