/*
 * Registration point for callbacks that receive the SyncService once it is connected.
 */
package app.sync.handler2

interface SyncServiceProvider {
    fun registerListener(callback: SyncServiceCallback)
}
