/*
 * Wraps a string value for a CoreParameter, turning a null value into the empty string and
 * reporting REFERENCE_TYPE as its type.
 */
package com.branera.core.model.param

import com.branera.core.model.CoreParameter

class StringParameter(code: CoreParameter,
                      value: String? = null) : BaseParameter<String>(code, value ?: "") {

    companion object {
        const val REFERENCE_TYPE = "StringParameter"
    }

    override val valueType: String
        get() = REFERENCE_TYPE
}
