/*
 * Routes the app's entry point to its next screen. On creation it tints the status bar on non-TV
 * devices. A background task then waits until the application instance exists and asks an
 * EmulatorDetectionUtil whether the device is an emulator. Back on the main thread it stores TV
 * mode and calls launchTarget, which runs cleanup and starts either EmulationActivity or the
 * intent from buildLaunchIntent.
 */
package com.branera.core.launcher

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.branera.branera.R.color as ColorIds
import com.branera.core.CoreApplication
import analytics.AnalyticsLogger
import analytics.AnalyticsProperty
import app.storage.tables.QueuedCommandTable as QueuedCommandDao
import app.storage.tables.SavedItemTable as SavedItemDao
import app.video.stats.VideoStatTable as VideoStatsDao
import app.data.manager.ParameterManager
import com.branera.core.emulation.EmulationActivity
import com.branera.core.emulation.EmulatorDetectionUtil
import app.logging.Logger as BraneRaLogger
import app.nav.PostLoginScreenController
import app.session.UserSession as Session
import app.util.ParameterManagerValidator
import app.util.StoragePath
import app.task.Task as LauncherActivityTasks
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class LauncherActivity : AppCompatActivity(), KodeinAware {

    /**
     * Kodein.lazy builds this container on first access, after applicationContext exists. The cast
     * requires the application to be KodeinAware.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend((applicationContext as KodeinAware).kodein)
        // This binding is added on top of the application's graph and ties the detector to this
        // activity.
        bind<EmulatorDetectionUtil>() with provider {EmulatorDetectionUtil(this@LauncherActivity, instance()) }
    }

    private val session: Session by instance()
    private val postLoginController: PostLoginScreenController<*, *, *, *> by instance()
    private val savedItemDao: SavedItemDao by instance()
    private val queuedCommandDao: QueuedCommandDao by instance()
    private val parameterManager: ParameterManager by instance()
    private val logger: BraneRaLogger by instance()
    private val statsDao: VideoStatsDao by instance()
    private val launcherTasks: LauncherActivityTasks by instance()
    private val emulatorDetectionUtil: EmulatorDetectionUtil by instance()

    /**
     * Clears crypt files, incomplete saved videos and invalid queued commands so the next screen
     * starts from a consistent store.
     */
    private fun flushPendingWrites() {
        StoragePath.clearCryptFiles(this, false, logger)
        savedItemDao.deleteIncompleteVideos()
        queuedCommandDao.deleteInvalid()
    }

    /**
     * Cleanup and flag resets run before any navigation. Both branches call finish, so this
     * activity does not stay on the back stack.
     */
    fun launchTarget(isEmulator: Boolean){
        launcherTasks.run()
        parameterManager.setHasDismissedUpgradeBanner(false)
        statsDao.clearSyncing()
        flushPendingWrites()

        if(isEmulator){
            startActivity(Intent(this,EmulationActivity::class.java))
            finish()
        }else{
            startActivity(buildLaunchIntent())
            finish()
        }
    }

    fun buildLaunchIntent(): Intent {
        // If the extras or the key are missing, this yields false.
        val reAuth = intent?.extras?.getBoolean("IsReAuth", false) ?: false
        val userSub = parameterManager.getUserSubscriptionState()
        // The main screen needs all three conditions. For example, a logged-in user with IsReAuth
        // true still gets the login intent.
        val launchIntent = if (session.isLoggedIn && !reAuth && userSub.canLogin) {
            // Parameter validation happens only on the path to the main screen.
            ParameterManagerValidator.validateParameters(parameterManager)
            postLoginController.getMainActivityIntent(this)
        } else {
            postLoginController.getLoginIntent(this)
        }
        // The subscription property is recorded on both paths.
        AnalyticsLogger.setUserProperty(this, AnalyticsProperty.SUBSCRIPTION, userSub.analyticsValue)
        // With no incoming extras, the Elvis operator returns the intent unchanged. Otherwise
        // every incoming extra, IsReAuth included, is copied onto it.
        launchIntent.putExtras(intent?.extras ?: return launchIntent)
        return launchIntent
    }

    @SuppressLint("MissingSuperCall", "StaticFieldLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        val isTv = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

        // Tinting is skipped below API 24 and on TV devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isTv) {
            val window = window
            window?.let {
                it.statusBarColor = ContextCompat.getColor(this@LauncherActivity, ColorIds.colorPrimary)
                val decor = it.decorView
                // OR-ing the flag keeps any visibility flags already set on the decor view.
                decor.systemUiVisibility = decor.systemUiVisibility or 0x2000 //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        object : AsyncTask<Void, Void, Boolean>(){
            /**
             * Polls every 500 ms until the instance exists. An interrupted sleep is only printed
             * and the loop continues.
             */
            override fun doInBackground(vararg p0: Void?): Boolean? {
                // Wait until the application instance is available
                while (CoreApplication.instance == null) {
                    try {
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                return emulatorDetectionUtil.isEmulator()
            }

            /**
             * Runs on the main thread, so starting activities here is allowed. A null result is
             * treated as not an emulator.
             */
            override fun onPostExecute(result: Boolean?) {
                parameterManager.setTvMode(isTv)
                launchTarget(result ?: false)
            }
        }.execute()
    }
}
