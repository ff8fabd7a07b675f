/*
 * Contract for anything that supplies a single authentication string.
 */
package com.branera.core.model.auth

interface AuthenticationModel {
    val authenticationString: String
}
