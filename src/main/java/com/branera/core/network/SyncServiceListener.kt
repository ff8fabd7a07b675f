/*
 * Sync callback that, once the sync service connects, passes its in-progress state to onToggled
 * and then reports completion to the wrapped listener.
 */
package com.branera.core.network

import com.branera.core.sync.service.SyncService
import app.sync.handler2.SyncServiceCallback

import org.jetbrains.annotations.NotNull

class SyncServiceListener(private val listener: NetworkSchedulerService.Listener) : SyncServiceCallback {

    override fun onServiceConnected(@NotNull service: SyncService) {
        service.onToggled(service.isSyncInProgress())
        listener.onFinished()
    }
}
