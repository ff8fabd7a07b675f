/*
 * Callback through which a provider hands over the connected SyncService.
 */
package app.sync.handler2

import com.branera.core.sync.service.SyncService

interface SyncServiceCallback {
    fun onServiceConnected(service: SyncService)
}
