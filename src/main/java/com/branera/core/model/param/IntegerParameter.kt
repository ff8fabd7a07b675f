/*
 * A stored whole-number setting. Null becomes 0, and REFERENCE_TYPE selects this class in
 * createParameter.
 */
package com.branera.core.model.param

import com.branera.core.model.CoreParameter

class IntegerParameter(code: CoreParameter, value: Int? = null) : BaseParameter<Int>(code, value ?: 0) {

    companion object {
        const val REFERENCE_TYPE = "IntegerParameter"
    }

    override val valueType: String
        get() = REFERENCE_TYPE
}
