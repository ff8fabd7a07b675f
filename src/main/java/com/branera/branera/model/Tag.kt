/*
 * Holds a tag's optional, mutable id, which defaults to null.
 */
package com.branera.branera.model

data class Tag(var id: String? = null)
