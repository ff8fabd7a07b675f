/*
 * Maps grant types to their wire strings; lookup compares case-sensitively and returns PASSWORD
 * for any unknown string.
 */
package com.branera.core.model.auth

import android.text.TextUtils

enum class GrantType(val value: String) {
    PASSWORD("password"),
    REFRESH("refresh_token"),
    CLIENT_CREDENTIALS("client_credentials");

    companion object {
        fun getFromString(value: String): GrantType {
            return GrantType.values().firstOrNull {
                TextUtils.equals(it.value, value)
            } ?: PASSWORD
        }
    }
}
