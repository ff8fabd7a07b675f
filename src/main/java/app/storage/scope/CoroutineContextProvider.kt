package app.storage.scope

import kotlinx.coroutines.CoroutineScope

/**
 * Supplies the main scope for view updates and the io scope for blocking stat queries.
 */
interface CoroutineContextProvider {

    val mainScope: CoroutineScope
    val ioScope: CoroutineScope

    /** The same scopes, for the callers that ask for them as functions. */
    fun mainScope() = mainScope
    fun ioScope() = ioScope
}
