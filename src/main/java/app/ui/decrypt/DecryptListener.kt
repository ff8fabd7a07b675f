package app.ui.decrypt

/**
 * Same events as SavedItemFileCallback, but errors arrive as an Int.
 */
interface DecryptListener {
    fun onResult(filename: String)
    fun onProgress(progress: Float)
    fun onError(descRes: Int)
    fun shouldContinue(): Boolean
}
