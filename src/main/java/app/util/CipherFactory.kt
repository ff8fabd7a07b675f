package app.util

import com.branera.core.StaticCore
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The cipher of the downloaded .crypt files. AES in counter mode: the file is the download's bytes
 * XORed with one key stream, as long as the download itself, so encrypting and decrypting are the
 * same operation and one cipher serves a CipherOutputStream that writes a file and a
 * CipherInputStream that reads it back. The key is the SHA-256 of the app's video key and the
 * counter starts from the first 16 bytes of the SHA-256 of that key, so every file is read with
 * the cipher it was written with.
 */
object CipherFactory {
    private const val TRANSFORMATION = "AES/CTR/NoPadding"

    private val key: ByteArray by lazy {
        MessageDigest.getInstance("SHA-256").digest(StaticCore.AES_VIDEOS_KEY.toByteArray(Charsets.UTF_8))
    }

    private val iv: ByteArray by lazy {
        MessageDigest.getInstance("SHA-256").digest(key).copyOf(16)
    }

    /**
     * A new cipher at the start of the key stream; each file needs its own.
     */
    @JvmStatic
    fun createCipher(): Cipher {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return cipher
    }

    /** The cipher that reads a .crypt file back. */
    @JvmStatic
    fun create(): Cipher = createCipher()

    /** The cipher that writes a download into its .crypt file. */
    @JvmStatic
    fun getEncryptionCipher(): Cipher = createCipher()
}
