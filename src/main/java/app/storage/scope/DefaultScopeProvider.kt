/*
 * Supplies main-thread and IO coroutine scopes, each created lazily on first access and then
 * reused.
 */
package app.storage.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class DefaultScopeProvider : CoroutineContextProvider {

    override val mainScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main) }

    override val ioScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO) }
}
