/*
 * Holds a cancellation reason whose JSON key "reason" maps to the text property.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonProperty

data class CancelReason(
        @get:JsonProperty("id")
        var id: Int? = null,
        @get:JsonProperty("reason")
        var text: String? = null)
