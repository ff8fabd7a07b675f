/*
 * Job service that, when started by the scheduler, watches for a Wi-Fi or Ethernet network while
 * saved items exist, and ends the job after a sync connection or a five-second timeout. onStartJob
 * runs startNetworkWatch on the IO scope, which registers an AvailabilityCallback; its onAvailable
 * calls awaitSync, whose SyncServiceListener later calls jobFinished through JobFinishedCallback.
 * The registered flag and networkCallback field are shared by startNetworkWatch and
 * stopNetworkWatch, so each start first tears down any earlier watch. On Android O and later the
 * watch runs in the foreground with a minimal-importance progress notification.
 */
package com.branera.core.network

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log

import com.branera.branera.R
import app.storage.scope.CoroutineContextProvider
import app.storage.tables.SavedItemTable
import app.playback.settings.AppSettings
import app.logging.Logger
import app.navigation.ActivityRouter
import app.sync.handler2.SyncServiceProvider
import app.util.AppUtils

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.direct
import org.kodein.di.generic.instance

import org.joda.time.DateTime

@TargetApi(21)
class NetworkSchedulerService: JobService(), KodeinAware {

    /**
     * Builds the ongoing, indeterminate progress notification shown while the watch runs in the
     * foreground; tapping it opens the main activity.
     */
    @TargetApi(26)
    fun createNotification(): Notification {
        val notificationIntent =
            PendingIntent.getActivity(
                this,
                0,
                direct.instance<ActivityRouter>().getMainActivityIntent(this),
                0
            )

        val notificationManager = (this.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
        val useChannels = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        val builder = AppUtils
            .createNotificationBuilder(
                context = this,
                channel = NETWORK_SCHEDULER_NOTIFICATION_CHANNEL
            )
            .setContentTitle(getString(R.string.notification_bar_checking_network_title))
            .setSmallIcon(R.drawable.download_notification_icon)
            .setOngoing(true)
            .setContentIntent(notificationIntent)
            .setProgress(0, 0, true)

        // Channels exist only from API 26, so the channel is created and attached only there;
        // creating a channel with an existing id again is allowed, so this can run on every start.
        if (useChannels) {
            val notificationChannel =
                NotificationChannel(NETWORK_SCHEDULER_NOTIFICATION_CHANNEL, NETWORK_SCHEDULER_CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN)

            notificationManager.createNotificationChannel(notificationChannel)
            builder.setChannelId(NETWORK_SCHEDULER_NOTIFICATION_CHANNEL)
        }

        return builder.build()
    }

    /**
     * Read on each call, so every jobFinished uses the current setting; true makes the job ask to
     * be rescheduled.
     */
    fun isWifiOnlyDownloads(): Boolean {
        return parameterManager.isOnlySaveContentViaWifi()
    }

    /**
     * Start commands never make the service sticky; its lifecycle is driven by the job callbacks
     * below.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return JobService.START_NOT_STICKY
    }

    companion object {
        const val TAG = "NetworkSchedulerService"
        const val NETWORK_SCHEDULER_NOTIFICATION_CHANNEL = "NETWORK_SCHEDULER_NOTIFICATION_CHANNEL"
        const val NETWORK_SCHEDULER_CHANNEL_NAME = "Network checker for wi-fi only downloads"
        const val NETWORK_SCHEDULER_NOTIFICATION_ID = 95486248
    }

    private val parentKodein by closestKodein()
    /**
     * Child container built lazily on first access from the closest parent, so the injected
     * properties below resolve through it.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
    }
    val logger: Logger by instance()
    private val parameterManager: AppSettings by instance()
    private val syncServiceProvider: SyncServiceProvider by instance()
    private val coroutineContextProvider: CoroutineContextProvider by instance()
    private val savedItemDao: SavedItemTable by instance()
    /**
     * Together with registered, describes the current watch; stopNetworkWatch clears both and
     * startNetworkWatch sets both.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private val connectivityManager: ConnectivityManager by instance()
    private var registered: Boolean = false

    interface Listener {

        /**
         * Called by SyncServiceListener after the sync service connects.
         */
        fun onFinished()
    }

    /**
     * Does nothing unless a callback is registered, so the repeated calls from each start, the
     * timeout and onStopJob are no-ops after the first; the finally block drops the notification
     * and resets state even if unregistering throws, so a later start can register again.
     */
    fun stopNetworkWatch() {
        if (registered && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } catch (e: Exception) {
                logger.logError(TAG, e, Log.getStackTraceString(e))
            } finally {
                this@NetworkSchedulerService.stopForeground(true)
                registered = false
                networkCallback = null
            }
        }
    }

    /**
     * Returns false without watching when there is nothing to download, leaving the caller to end
     * the job; on true, the timeout below ends it.
     */
    fun startNetworkWatch(params: JobParameters?): Boolean {
        stopNetworkWatch()

        if (savedItemDao.countItemsByType(null) == 0) {
            return false
        }

        // Stored before registering so stopNetworkWatch can unregister this exact instance.
        val networkCallback = AvailabilityCallback(this, params)
        this.networkCallback = networkCallback
        try {
            if (!registered) {
                // Several transport types mean any of them matches, so a Wi-Fi or an Ethernet
                // network triggers onAvailable and a cellular-only one does not.
                connectivityManager.registerNetworkCallback(
                    NetworkRequest
                        .Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                        .build(),
                    networkCallback
                )
                registered = true
            }
        } catch (e: Exception) {
            logger.logError(TAG, e, Log.getStackTraceString(e))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NETWORK_SCHEDULER_NOTIFICATION_ID, createNotification())
        }

        // Finish the job after five seconds whether or not a network became available
        this.coroutineContextProvider.ioScope.launch {
            delay(5000)

            // Tearing down first means a network arriving after the timeout no longer triggers
            // awaitSync.
            stopNetworkWatch()
            jobFinished(params, isWifiOnlyDownloads())
        }

        return true
    }

    /**
     * Each call registers a new wrapper with the provider, so every onAvailable adds another
     * listener.
     */
    fun awaitSync(listener: Listener) {
        syncServiceProvider.registerListener(SyncServiceListener(listener))
    }

    /**
     * Returns true because the work continues on the IO scope; each path there ends in
     * jobFinished, either directly on no items or an error, or through the timeout and sync
     * callbacks.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        logger.logDebug(
            TAG,
            "onStartJob called [${DateTime.now()}]"
        )
        this.coroutineContextProvider.ioScope.launch {
            try {
                if (!startNetworkWatch(params)) {
                    logger.logDebug(
                        TAG,
                        "onStartJob no queued items [${DateTime.now()}][${isWifiOnlyDownloads()}]"
                    )

                    jobFinished(params, isWifiOnlyDownloads())
                }
            } catch (e: Exception) {
                // An exception from startNetworkWatch, such as from counting items or building the
                // notification, ends the job at once.
                logger.logDebug(
                    TAG,
                    "onStartJob error [${Log.getStackTraceString(e)}][${DateTime.now()}][${isWifiOnlyDownloads()}]"
                )

                jobFinished(params, isWifiOnlyDownloads())
            }
        }

        return true
    }

    /**
     * Called when the scheduler stops the job; the watch is torn down and true requests a
     * reschedule regardless of the Wi-Fi-only setting.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        logger.logDebug(
            TAG,
            "onStopJob called [${DateTime.now()}]"
        )

        stopNetworkWatch()

        return true
    }
}
