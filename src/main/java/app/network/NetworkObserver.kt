/*
 * Contract for connectivity queries and tag-keyed connectivity change callbacks.
 */
package app.network

import app.sync.handler2.FlagCallback

interface NetworkObserver {
    fun isConnected(): Boolean
    fun registerCallback(tag: String, processCallback: FlagCallback)
    fun unregisterCallback(tag: String)
    fun isWifiConnected(): Boolean
}
