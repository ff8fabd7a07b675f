/*
 * Listener that logs the current time and the Wi-Fi-only setting, then ends the service's job,
 * asking for a reschedule exactly when Wi-Fi-only downloads are enabled.
 */
package com.branera.core.network

import org.joda.time.DateTime

class JobFinishedCallback(private val callback: AvailabilityCallback) : NetworkSchedulerService.Listener {
    override fun onFinished() {
        callback.service.logger.logDebug(
            NetworkSchedulerService.TAG,
            "jobFinished called [${DateTime.now()}][${callback.service.isWifiOnlyDownloads()}]"
        )

        callback.service.jobFinished(
            callback.params,
            callback.service.isWifiOnlyDownloads()
        )
    }
}
