/*
 * Reads a status string from JSON, skipping any other fields the payload has.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class BadgeCancelStatus(
        var status: String? = null
)
