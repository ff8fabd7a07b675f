/*
 * Persists Auth0 Credentials field by field in the parameter table and rebuilds a Credentials
 * object from those fields on each read. It also has helpers that pull the email, subject and uuid
 * claims out of a JWT. saveCredentials and clearCredentials write the same six NewAuth entries
 * that the credentials getter reads back. A cleared store therefore yields empty token strings and
 * an expiration a year in the past.
 */
package app.playback.settings

import android.text.TextUtils
import app.events.bus.EventPublisher
import app.storage.tables.ParameterTable
import com.auth0.android.result.Credentials
import com.branera.core.model.param.ParameterType
import com.branera.core.model.param.ParameterType.*
import com.auth0.android.jwt.JWT
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.joda.time.DateTime
import java.util.Date

/**
 * Store for [com.auth0.android.result.Credentials].
 */
class AuthCredentialStore(parameterDao: ParameterTable, eventBus: EventPublisher) :
        ParameterStore(parameterDao, eventBus) {

    fun clearCredentials() {
        saveStringParameter(NewAuthIdToken, "")
        saveStringParameter(NewAuthAccessToken, "")
        saveStringParameter(NewAuthTokenType, "")
        saveStringParameter(NewAuthRefreshToken, "")
        saveStringParameter(NewAuthScope, "")
        // Moving the expiration a year back makes cleared credentials read as already expired,
        // instead of keeping the last saved date.
        saveDateTimeParameter(NewAuthExpiration, DateTime.now().minusYears(1))
    }

    /**
     * A new Credentials is built on every access. Missing tokens become empty strings via
     * getStringValue, and a missing expiration becomes one day ago.
     */
    val credentials: Credentials get() {
        val credentials = Credentials(
                getStringValue(NewAuthIdToken), getStringValue(NewAuthAccessToken),
                getStringValue(NewAuthTokenType), getStringValue(NewAuthRefreshToken),
                getExpirationDate(NewAuthExpiration), getStringValue(NewAuthScope))
        return credentials
    }

    /**
     * Gets the expiry date time for the given credential.
     */
    fun getExpirationDate(cpt: ParameterType): Date {
        // The default of one day before now means an unset expiry reads as already past.
        val dateTime = getDateTimeParameter(cpt, DateTime.now().minusDays(1)).value
        return dateTime.toDate()
    }

    //region JWT

    fun extractEmail(token: String?): String {
        // A null token is parsed as an empty string. The Auth0 JWT constructor throws on any
        // string it cannot decode; that exception is caught, recorded in Crashlytics and turned
        // into an empty result, as is a missing claim. extractSubject and extractUuid follow the
        // same pattern.
        try {
            return (JWT(token ?: "").getClaim("https://branera.com/auth/email").asString()
                    ?: "")
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return ""
    }

    fun extractSubject(token: String?): String {
        try {
            // Reads the standard sub claim rather than a namespaced custom claim.
            return (JWT(token ?: "").getClaim("sub").asString() ?: "")
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return ""
    }

    fun extractUuid(token: String?): String {
        try {
            return (JWT(token ?: "").getClaim("https://branera.com/auth/uuid").asString()
                    ?: "")
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return ""
    }

    //endregion

    fun getStringValue(coreParameterType: ParameterType): String {
        with(getStringParameter(coreParameterType)) {
            return if (!TextUtils.isEmpty(value)) value else ""
        }
    }

    fun saveCredentials(credentials: Credentials?) {
        credentials?.apply {
            saveStringParameter(NewAuthIdToken, idToken)
            saveStringParameter(NewAuthAccessToken, accessToken)
            saveStringParameter(NewAuthTokenType, type)
            // A null refresh token is skipped rather than saved, so any previously stored refresh
            // token stays in place.
            refreshToken?.let {
                saveStringParameter(NewAuthRefreshToken, it)
            }
            saveStringParameter(NewAuthScope, scope)
            // expiresAt is wrapped in a Joda DateTime so it is stored in the form that
            // getExpirationDate reads back.
            saveDateTimeParameter(NewAuthExpiration, DateTime(expiresAt))
        }
    }
}
