/*
 * A stored on/off setting. Null becomes false, and REFERENCE_TYPE selects this class in
 * createParameter.
 */
package com.branera.core.model.param

import com.branera.core.model.CoreParameter

class BooleanParameter(code: CoreParameter, value: Boolean? = null) : BaseParameter<Boolean>(code, value ?: false) {

    companion object {
        const val REFERENCE_TYPE = "BooleanParameter"
    }

    override val valueType: String
        get() = REFERENCE_TYPE
}
