/*
 * Drives the phone main screen end to end inside ProgramRun.withServer. mainScreen signs in and
 * saves the access token. The serverSubjects and serverSettings helpers reuse that token to query
 * the notification service over HTTP, so they only work after mainScreen. Interaction goes through
 * find and click, which act on shown views the way a user would. waitFor polls until both the
 * screen and the server reach the expected state. The tall screen qualifier lets the lists lay out
 * more rows at once.
 */
package app.course.nextup

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.start.ProgramRun
import app.auth.AuthService
import app.auth.AuthSession
import app.auth.login.BaseAuthManager
import app.auth.login.TokenRefresher
import app.auth.token.AuthTokenProvider
import app.data.manager.ParameterManager
import com.auth0.android.result.Credentials
import com.branera.branera.BraneRaApplication
import com.branera.core.launcher.LauncherActivity
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.param.ParameterType
import org.kodein.di.direct
import org.kodein.di.generic.instance
import java.util.Date
import java.time.Duration
import com.branera.branera.R
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.branera.core.sync.service.SyncService
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The phone main screen's dashboard, all notifications and notification preferences, signed in as Ada. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class InProgressFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The token stays empty until mainScreen has signed in.
     */
    private var token = ""

    /** Ada signs in on the phone and comes to the main screen. */
    private fun mainScreen(email: String = "ada@learner.example", password: String = "ada-pass-1"): Activity =
        ProgramRun.signIn(email, password).also {
            assertTrue(it is LAMobileMainActivity)
            // The token is read from the stored parameters after sign-in, so the HTTP helpers send
            // the same bearer token the app uses.
            token = (app as BraneRaApplication).kodein.direct.instance<ParameterManager>().newAuthAccessToken
        }

    /** What the stand-in holds: the subjects of Ada's notifications of one status. */
    private fun serverSubjects(status: String): List<String> = ObjectMapper().readTree(OkHttpClient().newCall(
        Request.Builder().url("https://svc-notifications.learnhub.example/api/v1/notifications?status_id=$status")
            .header("Authorization", "Bearer $token").build()).execute().body()!!.string()).path("data").map { it.path("subject").asText() }

    private fun texts(activity: Activity) = ProgramRun.texts(activity.window.decorView)

    /**
     * Each round advances the main looper by 50ms and then sleeps 50ms of real time, so background
     * work can progress. Three hundred rounds allow about 15 seconds before the failure lists what
     * the screen shows.
     */
    private fun waitFor(activity: Activity, what: String, until: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The check runs after idling, so UI work posted during the last round has already
            // run.
            if (until()) return
            Thread.sleep(50)
        }
        throw AssertionError("$what; the screen shows ${texts(activity)}")
    }

    /**
     * Searches depth first and returns the first match that is also shown. A hidden match that is
     * a ViewGroup is still searched for a shown match among its children.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), match) }.firstOrNull()
        else -> null
    }

    /** Clicks the row or button that shows the text, as a finger would. */
    private fun click(activity: Activity, text: String) {
        // The !! fails the test when no shown TextView has exactly this text.
        var view = find(activity.window.decorView) { it is TextView && it.text.toString() == text }!!
        // The search climbs from the label to the nearest ancestor with a click listener, usually
        // the row. If none has one, the cast of the root's parent fails.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    @Test
    fun theDashboardShowsTheCoursesInProgressAndTheUnreadNotifications() = ProgramRun.withServer {
        val main = mainScreen()
        waitFor(main, "Cloud Basics in progress, its next video and the newest unread notifications") {
            texts(main).containsAll(listOf("Cloud Basics", "Regions and zones", "Maintenance on Sunday", "New reply"))
        }
        // A fourth, older unread notification must stay out of the preview.
        assertFalse("only the three newest are previewed", texts(main).contains("Welcome"))
    }

    @Test
    fun markingOneReadAndAllReadReachesTheServerAndTheList() = ProgramRun.withServer {
        val main = mainScreen()
        waitFor(main, "Ada's notifications") { texts(main).contains("New reply") }
        click(main, "New reply")
        // The wait requires both the server and the list to agree before moving on.
        waitFor(main, "New reply read") { !serverSubjects(UNREAD).contains("New reply") && !texts(main).contains("New reply") }
        click(main, app.getString(R.string.dashboard_notification_mark_all_read))
        waitFor(main, "all read") { serverSubjects(UNREAD).isEmpty() && !texts(main).contains("Welcome") }
        // After mark-all-read, all five notifications of the test account are read on the server.
        assertEquals(5, serverSubjects(READ).size)
    }

    @Test
    fun aChangedPreferenceIsSavedAndReadBack() = ProgramRun.withServer {
        val main = mainScreen()
        waitFor(main, "the dashboard") { texts(main).contains("New reply") }
        // The label must match exactly, so the count 2 is formatted into the string resource.
        click(main, app.getString(R.string.dashboard_notification_view_all_with_count, 2))
        waitFor(main, "all of Ada's notifications") { texts(main).containsAll(listOf("Welcome", "Labs are open")) }
        shadowOf(main).clickMenuItem(R.id.menu_all_notifications_preferences)
        // These are local functions so that each call searches the current view tree. preferences
        // returns null once the preferences screen has left.
        fun preferences() = find(main.window.decorView) { it.id == R.id.fragment_notification_preferences_recyclerview }
        // The switch is identified by the text two parents above it, since the switch itself has
        // no label.
        fun siteSwitch() = preferences()?.let { list ->
            find(list) { it is SwitchCompat && ProgramRun.texts(it.parent.parent as View).contains("Comments alert") } as SwitchCompat?
        }
        // The test waits for the stored value, checked, to load before toggling, so the click
        // really changes it.
        waitFor(main, "the preferences") { siteSwitch()?.isChecked == true }
        siteSwitch()!!.performClick()
        // Each entry has the form typeId:methodId:selected, so this waits for the site method of
        // type 1 to be off.
        waitFor(main, "the change stored") { serverSettings().contains("1:site:false") }
        main.onBackPressed()
        waitFor(main, "back on the list") { preferences() == null }
        shadowOf(main).clickMenuItem(R.id.menu_all_notifications_preferences)
        // Reopening the screen shows the value as read back after the change, not the switch the
        // test clicked.
        waitFor(main, "the preference read back") { siteSwitch()?.isChecked == false }
    }

    /**
     * Every delivery method of every setting is flattened into one typeId:methodId:selected
     * string.
     */
    private fun serverSettings(): List<String> = ObjectMapper().readTree(OkHttpClient().newCall(
        Request.Builder().url("https://svc-notifications.learnhub.example/api/v1/user_settings")
            .header("Authorization", "Bearer $token").build()).execute().body()!!.string()).path("data")
        .flatMap { p -> p.path("delivery_methods").map { "${p.path("type").path("id").asText()}:${it.path("id").asText()}:${it.path("selected").asText()}" } }

    companion object {
        /**
         * These are the status_id query values passed by serverSubjects to select unread or read
         * notifications.
         */
        const val UNREAD = "0072ae7d-9761-4446-9706-f1a5735919b3"
        const val READ = "5298279a-65c3-472e-9f82-0e2b831ca074"
    }
}
