/*
 * Drives the Wi-Fi-only download setting through the main screen. The setting is switched on with
 * Wi-Fi off, a download is requested and must stay queued, then Wi-Fi is switched on and both the
 * network job and the connectivity callbacks are triggered by hand. Every step waits on a
 * condition through waitFor rather than on a fixed delay.
 */
package com.branera.core.network

import android.app.job.JobScheduler
import android.net.ConnectivityManager
import android.view.View
import app.nav.MainTab
import app.saved.courses.SavedRun
import app.saved.courses.SavedRun.kodein
import app.saved.courses.SavedRun.waitFor
import app.storage.tables.SavedItemTable
import com.branera.branera.R
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.branera.core.model.SavedItemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import app.start.ProgramRun
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class NetworkSchedulerServiceTest {
    /** "Only over Wi-Fi" set in the settings, no Wi-Fi: the download waits; the network job runs it once Wi-Fi comes. */
    @Test
    fun aDownloadWaitsForWiFiAndTheNetworkJobRunsIt() = ProgramRun.withServer {
        // Sends Android log output to standard out so that it appears in the test output.
        ShadowLog.stream = System.out
        val main = SavedRun.signIn() as LAMobileMainActivity
        SavedRun.network(wifi = false)
        main.showMessage(MainTab.Settings.itemId)
        waitFor("the profile screen") { main.findViewById<View>(R.id.fragment_user_profile_settings_device) }.performClick()
        // The isShown check keeps the wait going until the switch is visible, not merely inflated.
        waitFor("the settings screen") { main.findViewById<View>(R.id.settings_fragment_only_download_on_wifi)?.takeIf { it.isShown } }.performClick()
        val scheduler = SavedRun.app.getSystemService(JobScheduler::class.java)
        // single() fails unless exactly one job is pending, and that one job has to be handled by
        // NetworkSchedulerService.
        assertEquals(NetworkSchedulerService::class.java.name, scheduler.allPendingJobs.single().service.className)

        SavedRun.download(main, "Regions and zones")
        val dao = kodein.instance<SavedItemTable>()
        waitFor("the queued download") { dao.getItemById("v702", SavedItemType.VIDEO)?.takeIf { it.isQueued } }

        SavedRun.network(wifi = true)
        // The job is started directly with null parameters, because Robolectric's JobScheduler
        // only records jobs and does not run them.
        Robolectric.setupService(NetworkSchedulerService::class.java).onStartJob(null)
        val cm = SavedRun.app.getSystemService(ConnectivityManager::class.java)
        // Every callback registered with the shadow ConnectivityManager is told that the active
        // network is now available.
        waitFor("the network watch") { shadowOf(cm).networkCallbacks.takeIf { it.isNotEmpty() } }.forEach { it.onAvailable(cm.activeNetwork) }
        val saved = waitFor("the download") { dao.getItemById("v702", SavedItemType.VIDEO)?.takeIf { it.isDownloaded } }
        // The saved file has to exist and contain data, not just be marked as downloaded.
        assertTrue(File(saved.savedItemPath!!).length() > 0)
    }
}
