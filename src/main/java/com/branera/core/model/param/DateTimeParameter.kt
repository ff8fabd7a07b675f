package com.branera.core.model.param

import com.branera.core.model.CoreParameter
import org.joda.time.DateTime

/**
 * A point in time, kept as its ISO 8601 text. Text that isn't one reads as the epoch, long past.
 */
class DateTimeParameter(code: CoreParameter, value: DateTime? = null) : BaseParameter<DateTime>(code, value ?: DateTime(0)) {

    companion object {
        const val REFERENCE_TYPE = "DateTimeParameter"

        fun parse(text: String?): DateTime? = try {
            if (text.isNullOrEmpty()) null else DateTime.parse(text)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    override val valueType: String
        get() = REFERENCE_TYPE
}
