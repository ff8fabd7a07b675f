/*
 * Callback contract for a decryption job: output path, progress, error resource, relevance.
 */
package app.ui.decrypt

interface DecryptListener {
    fun onDecrypted(decryptedPath: String)
    fun onProgress(progress: Float)
    fun onError(descRes: Int)
    fun isCurrent(): Boolean
}
