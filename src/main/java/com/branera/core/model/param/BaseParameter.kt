package com.branera.core.model.param

import com.branera.core.model.CoreParameter

/**
 * A stored setting: its key and its value. The parameter table keeps the value as text and
 * rebuilds the parameter from the key's value type with createParameter.
 */
abstract class BaseParameter<T>(val code: CoreParameter, var value: T) {

    abstract val valueType: String

    companion object {
        /**
         * The parameter of the key's value type, with the value read from its text; text that
         * doesn't read as that type gives the type's empty value.
         */
        fun createParameter(code: CoreParameter, value: String?): BaseParameter<*> =
            when (code.valueType) {
                IntegerParameter.REFERENCE_TYPE -> IntegerParameter(code, value?.toIntOrNull())
                BooleanParameter.REFERENCE_TYPE -> BooleanParameter(code, value == "1" || value.toBoolean())
                DateTimeParameter.REFERENCE_TYPE -> DateTimeParameter(code, DateTimeParameter.parse(value))
                else -> StringParameter(code, value)
            }
    }
}
