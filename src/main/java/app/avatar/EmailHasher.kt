package app.avatar

import java.math.BigInteger
import java.security.MessageDigest

internal object EmailHasher {
    private const val SPECIAL_CHARS = " %\$&+,/:;=?@<>#%"
    private val sBuilder = StringBuilder()

    // Lower-case MD5 hex of the address, zero-padded to 32 characters.
    fun hash(email: String): String {
        val md = MessageDigest.getInstance("MD5")
        // The padding keeps leading zero nibbles that BigInteger.toString drops.
        return BigInteger(1, md.digest(email.toByteArray())).toString(16).padStart(32, '0')
    }

}
