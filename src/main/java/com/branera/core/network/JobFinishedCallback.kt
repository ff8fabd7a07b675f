package com.branera.core.network

import q.b.a.b

/**
 * Ends the job from the callback's params; the reschedule flag is read at finish time.
 */
class JobFinishedCallback(private val callback: AvailabilityCallback) : NetworkSchedulerService.Listener {
    override fun onFinished() {
        callback.service.logger.logDebug(
            NetworkSchedulerService.TAG,
            "jobFinished called [${b.x0()}][${callback.service.isWifiOnlyDownloads()}]"
        )

        callback.service.jobFinished(
            callback.params,
            callback.service.isWifiOnlyDownloads()
        )
    }
}
