/*
 * Holds a tag as a nullable id and name, both defaulting to null.
 */
package com.branera.branera.model.ca

data class Tag(
        var id: Int? = null,
        var name: String? = null
)
