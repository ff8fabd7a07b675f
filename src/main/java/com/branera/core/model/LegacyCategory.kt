/*
 * Maps fixed category names to Android drawable resources, one icon and one default image for each
 * entry. Jackson writes an entry as its value string and reads it back through getFromValue, which
 * matches case-insensitively and never returns null. getNullableFromValue does the same lookup but
 * reports unknown names as null.
 */
package com.branera.core.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import com.branera.branera.R

enum class LegacyCategory(@get:JsonValue val value: String,
                          val categoryIcon: Int,
                          val defaultImage: Int) {
    AWS("AWS",
        R.drawable.category_image_aws,
        R.drawable.generic_aws),
    AZURE("Azure",
        R.drawable.category_image_azure,
        R.drawable.generic_azure),
    BIGDATA("Big Data",
        R.drawable.category_image_big_data,
        R.drawable.generic_big_data),
    CLOUD("Cloud",
        R.drawable.category_image_cloud,
        R.drawable.generic_cloud),
    CONTAINERS("Containers",
        R.drawable.category_image_containers,
        R.drawable.generic_containers),
    DEVOPS("DevOps", R.drawable.category_image_dev_ops,
        R.drawable.generic_dev_ops),
    /**
     * DOCKER shares generic_containers with CONTAINERS as its default image, though its icon is
     * its own.
     */
    DOCKER("Docker", R.drawable.category_image_docker,
        R.drawable.generic_containers),
    GOOGLE_CLOUD("Google Cloud",
        R.drawable.category_image_google_cloud,
        R.drawable.generic_google),
    LINUX("Linux",
        R.drawable.category_image_linux,
        R.drawable.generic_linux),
    SECURITY("Security",
        R.drawable.category_image_security,
        R.drawable.generic_security),
    OPENSTACK("OpenStack",
        R.drawable.category_image_openstack,
        R.drawable.generic_open_stack);

    companion object {
        /**
         * Builds a new map from display value to icon on every call. All values are distinct, so
         * no entry is overwritten.
         */
        fun getDrawableMap(): Map<String, Int> {
            val map = mutableMapOf<String, Int>()
            for (category in values()) {
                map.put(category.value, category.categoryIcon)
            }
            return map
        }

        // Falls back to LINUX when no category matches
        @JsonCreator
        @JvmStatic
        fun getFromValue(value: String?): LegacyCategory {
            // The match ignores case, so "big data" yields BIGDATA, and a null value matches no
            // entry.
            return values().firstOrNull { it.value.equals(value, true) } ?: LINUX
        }

        @JvmStatic
        fun getNullableFromValue(value: String?): LegacyCategory? {
            // Same case-insensitive lookup as getFromValue, but it returns null when nothing
            // matches.
            return values().firstOrNull { it.value.equals(value, true) }
        }
    }
}
