/*
 * Holds error text in three nullable fields, each defaulting to an empty string.
 */
package com.branera.core.model

data class ErrorModel(

    var error: String? = "",

    var errorDescription: String? = "",

    var message: String? = ""
)
