/*
 * Jackson-mapped error result whose error, errorDescription and success keys bind to the getters,
 * with null and false as defaults.
 */
package com.branera.branera.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ErrorModel(
        @get:JsonProperty("error")
        var error: String? = null,
        @get:JsonProperty("errorDescription")
        var errorDescription: String? = null,
        @get:JsonProperty("success")
        var isSuccess: Boolean = false
) {


    /**
     * An incoming JSON message key is stored in errorDescription.
     */
    @JsonProperty("message")
    fun setMessage(message: String) {
        errorDescription = message
    }
}
