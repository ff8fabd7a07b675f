/*
 * When a requested network becomes available, asks the owning service to await a sync connection,
 * passing a listener that later ends the job.
 */
package com.branera.core.network

import android.app.job.JobParameters
import android.net.ConnectivityManager
import android.net.Network

class AvailabilityCallback(val service: NetworkSchedulerService, val params: JobParameters?): ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network?) {
        super.onAvailable(network)
        service.awaitSync(JobFinishedCallback(this))
    }
}
