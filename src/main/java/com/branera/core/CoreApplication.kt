/*
 * Base application that builds the Kodein dependency graph, creates the database, player,
 * track-selector and cast objects on first use, binds the video and sync services, and schedules a
 * network-check job that follows the process's foreground and background state. Subclasses supply
 * the two SQLite helpers, an extra Kodein module and their module version strings. onCreate sets
 * the static instance, configures Coil, binds the services, adds the lifecycle observer and then
 * calls onAfterCreate. A listener registered before its service connects is queued, called once
 * when the service arrives, and then dropped from the queue. Each obtain method returns its cached
 * field, or calls its create method, which fills that field.
 */
package com.branera.core

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex

import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import app.di.database.databaseModule
import app.di.generalModule
import app.legacydb.LegacyStorIOHelper
import app.notifications.NotificationManagerProvider
import app.storage.storio.StorIOSQLiteOpenHelper
import app.playback.settings.AppSettings
import app.storage.tables.TableRegistry
import app.sync.handler2.LocalServiceBinder
import app.sync.handler2.SyncServiceCallback
import app.sync.handler2.SyncServiceProvider
import app.cast.provider.CastContextProvider
import app.cast.provider.DefaultCastContextProvider
import app.playback.video.exo.DefaultTrackSelectorProvider
import app.playback.video.exo.ExoPlayerProvider
import app.playback.video.exo.PlayerProvider
import app.playback.video.exo.TrackSelectorProvider
import app.playback.video.service.VideoServiceConsumer
import app.playback.video.service.VideoServiceListener
import video.playback.VideoStatTracker as VideoStatsReporter

import com.branera.branera.R
import com.branera.core.network.NetworkSchedulerService
import com.branera.core.sync.service.SyncService
import com.branera.core.video4.service.VideoService

import androidx.appcompat.app.AppCompatDelegate

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers

import okhttp3.OkHttpClient

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

import org.kodein.di.android.x.androidXModule

import coil.Coil
import coil.ImageLoaderBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.threetenabp.AndroidThreeTen

abstract class CoreApplication : Application(), KodeinAware, SyncServiceProvider,
        VideoServiceConsumer {
    /**
     * The graph is built on the first read of kodein, including every `direct.instance()` call
     * below. The database bindings all go through obtainStorIOHelper, so they share the one helper
     * cached in storIOSQLiteOpenHelper.
     */
    override val kodein = Kodein.lazy {
        import(androidXModule(this@CoreApplication))
        import(generalModule)
        import(databaseModule)
        import(createKodeinBuilder())

        bind<StorIOSQLiteOpenHelper>() with singleton { obtainStorIOHelper() }
        bind<StorIOSQLite.LowLevel>() with singleton { obtainStorIOHelper().getStorIOSQLite().lowLevel() }
        // A provider runs obtainStorIOHelper on each lookup, but after the first creation that
        // returns the cached field, so callers get the same helper.
        bind<TableRegistry>() with provider { obtainStorIOHelper() }

        bind<SyncServiceProvider>() with singleton { this@CoreApplication }
        bind<VideoServiceConsumer>() with singleton { this@CoreApplication }
        // Each lookup builds a new wrapper. On Android O and later, the channel is created before
        // the manager is returned, so notifications posted on that channel id have a channel to
        // use.
        bind<NotificationManagerProvider>() with provider { object : NotificationManagerProvider {
            override fun getNotificationManager(): NotificationManager {
                val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(NotificationChannel("linux_academy_pinehead_video_notify", "Video Player", NotificationManager.IMPORTANCE_LOW))
                }
                return manager
            }
        } }
        // Although this is a provider, obtainCastProvider caches its result in
        // castProviderInternal, so repeated lookups reuse one cast provider.
        bind<CastContextProvider>() with provider { obtainCastProvider() }
        bind<PlayerProvider>() with singleton { obtainExoPlayerProvider() }
        bind<TrackSelectorProvider>() with singleton { obtainTrackSelectorProvider() }

        bind<VideoStatsReporter>() with singleton {
            // The first argument is passed as null, and the other dependencies are resolved from
            // this same graph.
            VideoStatsReporter(null, serviceProvider = this.instance(), coroutineContextProvider = this.instance(), parameterManager = this.instance(), postVideoStatCommandBuilder = this.instance())
        }
    }

    /**
     * Listeners wait here only while the matching service is unset. notifySyncServiceListeners and
     * notifyVideoServiceListeners empty these lists after calling every entry.
     */
    val syncServiceListenerList = ArrayList<SyncServiceCallback>()
    val videoServiceListenerList = ArrayList<VideoServiceListener>()

    /**
     * In this class it is set only by onVideoServiceConnected. onServiceDisconnected only logs, so
     * the last connected service stays here.
     */
    var videoService: VideoService? = null

    fun videoServiceFromBinder(serviceBinder: IBinder?): VideoService? {
        if (serviceBinder != null) {
            // Only an in-process LocalServiceBinder that wraps a VideoService yields a service.
            // Any other binder gives null, and the connection callback then does nothing.
            if ((serviceBinder is LocalServiceBinder<*>) && (serviceBinder.service is VideoService)) {
                return (serviceBinder.service as VideoService)
            }
        }
        return null
    }

    fun startNetworkJob() {
        scheduleNetworkJob(true)
    }

    fun onVideoServiceConnected(service: VideoService) {
        // The listeners are notified even when the same service reconnects, so anything queued
        // since the last connection is still flushed.
        if (service != this.videoService) {
            this.videoService = service
        }
        notifyVideoServiceListeners()
    }

    var syncService: SyncService? = null

    val installMultiDex = true
    /**
     * Subclasses can override this to skip MultiDex installation.
     */
    open fun shouldInstallMultiDex() = installMultiDex

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load before any app code uses them.
        if (shouldInstallMultiDex()) {
            MultiDex.install(this)
        }
    }

    override fun registerListener(listener: VideoServiceListener) {
        // When the service is already connected, the listener is attached at once and is not
        // queued.
        videoService?.let {
            listener.attachService(it)
            return
        }

        synchronized(videoServiceListenerList) {
            videoServiceListenerList.add(listener)
            // Only the listener that turns an empty queue into a queue of one starts binding, so
            // later arrivals wait for the same connection. bindAllServices binds both services,
            // not only the video one.
            if (videoServiceListenerList.size == 1) {
                bindAllServices()
            }
        }
    }

    override fun registerListener(listener: SyncServiceCallback) {
        syncService?.let {
            listener.onServiceConnected(it)
            return
        }

        synchronized(syncServiceListenerList) {
            syncServiceListenerList.add(listener)
            // This mirrors the video case: the first queued sync listener triggers
            // bindAllServices, and later ones wait for onSyncServiceConnected.
            if (syncServiceListenerList.size == 1) {
                bindAllServices()
            }
        }
    }

    fun bindSyncService() {
        // When the service is already known, the waiting listeners are flushed and no second bind
        // is made.
        if (syncService != null) {
            notifySyncServiceListeners()
            return
        }

        val serviceIntent = Intent(this, SyncService::class.java)
        // BIND_AUTO_CREATE starts SyncService if it is not running. The connection object is not
        // stored anywhere.
        bindService(serviceIntent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, serviceBinder: IBinder?) {
                syncServiceFromBinder(serviceBinder)?.let {
                    onSyncServiceConnected(it)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                Log.e("core app", "syncservice disconnected")
            }
        }, Context.BIND_AUTO_CREATE)
    }

    fun bindVideoService() {
        if (videoService != null) {
            notifyVideoServiceListeners()
            return
        }

        val serviceIntent = Intent(this, VideoService::class.java)
        bindService(serviceIntent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, serviceBinder: IBinder?) {
                videoServiceFromBinder(serviceBinder)?.let {
                    onVideoServiceConnected(it)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                Log.e("core app", "videoservice disconnected")
            }
        }, Context.BIND_AUTO_CREATE)
    }

    fun onSyncServiceConnected(syncService: SyncService) {
        // As with the video service, listeners are notified even if this instance is unchanged, so
        // the queue still empties.
        if (syncService != this.syncService) {
            this.syncService = syncService
        }
        notifySyncServiceListeners()
    }

    fun syncServiceFromBinder(serviceBinder: IBinder?): SyncService? {
        if (serviceBinder != null) {
            if ((serviceBinder is LocalServiceBinder<*>) && (serviceBinder.service is SyncService)) {
                return (serviceBinder.service as SyncService)
            }
        }
        return null
    }

    fun notifySyncServiceListeners() {
        // While no service is connected this returns early, and the queued listeners stay in the
        // list for the next connection.
        val service = syncService ?: return

        synchronized(syncServiceListenerList) {
            syncServiceListenerList.forEach {
                it.onServiceConnected(service)
            }
            syncServiceListenerList.clear()
        }
    }

    fun notifyVideoServiceListeners() {
        val service = videoService ?: return
        synchronized(videoServiceListenerList) {
            videoServiceListenerList.forEach {
                it.attachService(service)
            }
            videoServiceListenerList.clear()
        }
    }

    fun bindAllServices() {
        // Calling obtainStorIOHelper first creates the database helpers, and runs any migration,
        // before either service is bound.
        obtainStorIOHelper()
        bindVideoService()
        bindSyncService()
    }

    fun scheduleNetworkJob(isOn: Boolean) {
        // Reading this settings object forces the lazy Kodein graph to build if nothing has built
        // it yet.
        val appSettings: AppSettings = direct.instance()
        //scheduling job only if target device >= API 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
            // For example, isOn = true gives 60,000 ms and false gives 1,800,000 ms.
            val jobPeriod = TimeUnit.MINUTES.toMillis(if (isOn) 1 else 30)
            var jobId = appSettings.networkCheckerJobId
            // A stored id of 0 counts as unset, so a random id from 0 to 10,000 is made and saved.
            // Otherwise the existing job is cancelled so it can be replaced.
            if (jobId == 0) {
                jobId = (Math.random() * 10000).roundToInt()
                appSettings.networkCheckerJobId = jobId
            } else {
                scheduler.cancel(jobId)
            }

            // When saving over Wi-Fi only is off, the function stops here. Any earlier job has
            // already been cancelled above, so none stays scheduled.
            if (!appSettings.isOnlySaveContentViaWifi()) {
                return
            }
            // On Android N and later this builds a one-shot job that runs between jobPeriod and
            // twice jobPeriod after scheduling, for example 60 to 120 seconds. Earlier versions
            // get a repeating job every jobPeriod.
            val jobInfoBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                JobInfo.Builder(jobId, ComponentName(this, NetworkSchedulerService::class.java)
                ).setMinimumLatency(jobPeriod)
                        .setOverrideDeadline(jobPeriod * 2)
            else JobInfo.Builder(jobId, ComponentName(this, NetworkSchedulerService::class.java)
            ).setPeriodic(jobPeriod)
            // A job with the same id replaces any job scheduled earlier under that id.
            scheduler.schedule(jobInfoBuilder.setRequiresCharging(false).build())

        }
    }

    /**
     * createStorIOHelper fills both database fields, and the rest of this class only reads them
     * through obtainStorIOHelper.
     */
    var oldStorIOHelper: LegacyStorIOHelper? = null
    var storIOSQLiteOpenHelper: StorIOSQLiteOpenHelper? = null

    var exoPlayerProviderInternal: PlayerProvider? = null
    var castProviderInternal: CastContextProvider? = null
    var trackSelectorProviderInternal: TrackSelectorProvider? = null

    fun obtainStorIOHelper(): StorIOSQLiteOpenHelper = storIOSQLiteOpenHelper ?: createStorIOHelper()

    fun obtainExoPlayerProvider(): PlayerProvider = exoPlayerProviderInternal ?: createExoPlayerProvider()
    /**
     * The track selector comes from obtainTrackSelectorProvider, so the player and the
     * TrackSelectorProvider binding share one selector. The player is created with the application
     * context before the provider is cached.
     */
    fun createExoPlayerProvider(): PlayerProvider = ExoPlayerProvider(obtainTrackSelectorProvider()).apply{
        createPlayer(this@CoreApplication)
        exoPlayerProviderInternal = this
    }

    fun obtainTrackSelectorProvider(): TrackSelectorProvider = trackSelectorProviderInternal ?: createTrackSelectorProvider()
    fun createTrackSelectorProvider(): TrackSelectorProvider = DefaultTrackSelectorProvider(direct.instance()).apply {
        trackSelectorProviderInternal = this
    }

    fun obtainCastProvider(): CastContextProvider = castProviderInternal ?: createCastProvider()
    fun createCastProvider(): CastContextProvider = DefaultCastContextProvider(direct.instance())
            .apply {
            // The cast player is created with the application context before the provider is
            // cached.
            getCastPlayer(this@CoreApplication)
            castProviderInternal = this
        }

    open abstract fun createOldStorIOHelper(): LegacyStorIOHelper
    open abstract fun createSQLiteOpenHelper(): StorIOSQLiteOpenHelper
    /**
     * The new helper is stored before anything else, so any obtainStorIOHelper call made after
     * this point reuses it instead of creating another.
     */
    fun createStorIOHelper(): StorIOSQLiteOpenHelper = createSQLiteOpenHelper().also {
        storIOSQLiteOpenHelper = it
        oldStorIOHelper = createOldStorIOHelper().also {
            // Reading writableDatabase opens the legacy database here, before the migration check
            // below. Inside this inner block, `it` is the legacy helper.
            it.writableDatabase
        }
        val settings: AppSettings = kodein.direct.instance()
        if (settings.takeNeedsToMigrateDatabase()) {
            // Here `it` is again the new helper. Both helpers go to the subclass only when the
            // settings report that a migration is needed.
            onStorIOHelpersReady(oldStorIOHelper, it)
        }
    }

    open abstract fun onStorIOHelpersReady(oldStorIOHelper: LegacyStorIOHelper?, storIOHelper: StorIOSQLiteOpenHelper?)

    /**
     * The subclass's module versions come first and the core version is added last.
     */
    fun getAllVersions(): List<String> {
        val result = ArrayList<String>()
        result.addAll(getModuleVersions())
        result.add(getString(R.string.core_version))
        return result
    }
    abstract fun createKodeinBuilder(): Kodein.Module

    abstract fun getModuleVersions(): List<String>

    companion object {
        /**
         * Default network timeout duration
         */
        const val DEFAULT_NETWORK_TIMEOUT: Long = 60000

        // onCreate sets this to true and disableSSO clears it. isSSOChecked reports the current
        // value.
        private var checkSSO = false
        fun getInstance() = instance
        fun getApplication() = instance
        // Read as a property by some callers; the JVM name keeps it apart from getApplication().
        @get:JvmName("application")
        val application: CoreApplication?
            get() = instance
        // All of these accessors return null until onCreate has set instance.
        fun getAppContext(): Context? = instance?.applicationContext
        fun applicationContext(): Context? = getAppContext()
        fun isSSOChecked() = checkSSO
        fun disableSSO() {
            checkSSO = false
        }

        @JvmField var instance: CoreApplication? = null
    }

    /**
     * Marked final so subclasses add start-up work through onAfterCreate. instance is set first,
     * so static accessors already work for the steps that follow.
     */
    final override fun onCreate() {
        super.onCreate()
        instance = this
        checkSSO = true
        AndroidThreeTen.init(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        val configBuilder = ImageLoaderBuilder(this@CoreApplication)
        configBuilder.apply {
            allowRgb565(true)
            // The image memory cache and the bitmap pool are each limited to 10% of available
            // memory.
            availableMemoryPercentage(0.1)
            bitmapPoolPercentage(0.1)
            crossfade(true)
            placeholder(R.drawable.icon_pinehead_normal)
            // This lookup builds the Kodein graph, including the subclass's createKodeinBuilder
            // module, if nothing has built it earlier.
            okHttpClient(direct.instance<OkHttpClient>())
            dispatcher(Dispatchers.IO)
        }
        Coil.setImageLoader(configBuilder.build())
        bindAllServices()

        // ProcessLifecycleOwner reports ON_RESUME when an activity resumes and ON_PAUSE when the
        // app's activities pause. That moves the network job to a 1-minute period in the
        // foreground and a 30-minute period in the background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onAppForegrounded() {
                scheduleNetworkJob(true)
            }
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onAppBackgrounded() {
                scheduleNetworkJob(false)
            }

        })

        onAfterCreate()
    }

    /**
     * Runs after all of CoreApplication's onCreate setup has finished. It is empty by default.
     */
    open fun onAfterCreate() {}

}
