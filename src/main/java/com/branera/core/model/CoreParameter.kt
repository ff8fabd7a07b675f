/*
 * Exposes a parameter's code and a string naming its value type, both read-only.
 */
package com.branera.core.model

interface CoreParameter {

    val code: String

    val valueType: String
}
