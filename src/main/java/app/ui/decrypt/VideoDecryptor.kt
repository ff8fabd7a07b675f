/*
 * Decryption contract whose results reach the listener, not the Deferred.
 */
package app.ui.decrypt

import com.branera.core.model.SavedItem
import kotlinx.coroutines.Deferred

interface VideoDecryptor {
    fun decrypt(downloadedItem: SavedItem?, listener: DecryptListener?): Deferred<Unit>
}
