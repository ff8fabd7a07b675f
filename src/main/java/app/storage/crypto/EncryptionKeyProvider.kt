package app.storage.crypto

import android.content.Context
import java.security.SecureRandom

/**
 * The key of the app's encrypted database: made at random on first use and kept in the app's
 * private preferences, so every later open uses the same key.
 */
object EncryptionKeyProvider {
    private const val PREFERENCES = "database_key"
    private const val KEY = "key"

    @Synchronized
    fun getKey(context: Context): String {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getString(KEY, null) ?: ByteArray(32).let { bytes ->
            SecureRandom().nextBytes(bytes)
            bytes.joinToString("") { "%02x".format(it) }.also { preferences.edit().putString(KEY, it).apply() }
        }
    }
}
