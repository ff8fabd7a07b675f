/*
 * Lists storage location choices with stored strings and label resources; lookup ignores case and
 * returns UNDEFINED for anything unknown.
 */
package com.branera.core.model

import com.branera.branera.R

enum class StoragePreference(val value: String, val resValue: Int) {
    UNDEFINED("undefined", R.string.settings_storage_location_not_set),
    INTERNAL("internal", R.string.settings_storage_location_internal),
    EXTERNAL("external", R.string.settings_storage_location_external);

    companion object {
        fun getFromValue(value: String) =
            values().find { it.value.equals(value, true) } ?: UNDEFINED
    }
}
