/*
 * A Jackson deserializer for TokenPayload that unwraps a string-encoded JSON value and parses it a
 * second time. Any failure is reported to Crashlytics, and the field is then set to null instead
 * of failing the outer parse.
 */
package com.branera.core.auth.tv

import androidx.annotation.Keep

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.ObjectMapper

import app.tvauth.token.ContentDownloader.TokenPayload

import com.google.firebase.crashlytics.FirebaseCrashlytics

// The payload arrives as a JSON string that itself holds the payload's JSON.
@Keep
class TvAuthNoncePayloadDeserializer: JsonDeserializer<TokenPayload?>() {

    override fun deserialize(p: JsonParser?, ctx: DeserializationContext?): TokenPayload? {
        return try {
            val nonce = p?.readValueAs(String::class.java)
            // A new default ObjectMapper is used here, so no settings from the outer mapper apply
            // to the inner parse.
            ObjectMapper().readValue(nonce, TokenPayload::class.java)
        } catch(e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // Returning null lets the surrounding object still deserialize, with its payload left
            // empty.
            null
        }
    }
}
