/*
 * Signs a free user in through CommunityRun and reports one watched video to the server, so that
 * video's course counts as in progress. It then switches the UI mode to television and starts the
 * launcher, whose run rests on LATvMainActivity. The dashboard fragment's Leanback adapter is read
 * as a map from row header to card titles, and polled until the expected rows appear. A card found
 * by its title is clicked, and the test checks that the syllabus fragment opened and the upgrade
 * banner shows.
 */
package com.branera.branera.activity.tv

import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ListRow
import app.playback.settings.AppSettings
import app.start.ProgramRun
import app.syllabus.Syllabus2Fragment
import com.branera.branera.R
import com.branera.branera.community.CommunityRun
import com.branera.branera.community.CommunityRun.waitFor
import com.branera.branera.model.Content
import com.branera.core.launcher.LauncherActivity
import dashboard2.tv.ContentCardView
import dashboard2.tv.Dashboard2TvFragment
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Base64

/** The TV main screen, reached by the launcher in television mode from a signed-in state. */
@RunWith(RobolectricTestRunner::class)
class LATvMainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The player reports a watched video so; the stand-in then counts its course in progress. */
    private fun watched(video: String, course: String) {
        // The completion report is JSON, Base64-encoded into the single form field named data.
        val data = Base64.getEncoder().encodeToString("""{"type":"video","id":"$video","course_id":"$course","completed":true}""".toByteArray())
        // The Authorization header carries the token the sign-in left in AppSettings, so the
        // report is sent as the signed-in user.
        OkHttpClient().newCall(Request.Builder().url("https://learnhub.example/api/mobile/mark_completion_status")
            .header("Authorization", CommunityRun.kodein.instance<AppSettings>().newAuthAccessToken)
            .post(FormBody.Builder().add("data", data).build()).build()).execute().close()
    }

    /**
     * A depth-first walk collects every ContentCardView in view order; a card's own children are
     * not searched.
     */
    private fun cards(view: View): List<ContentCardView> = when (view) {
        is ContentCardView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aFreeUserSeesARowPerCategoryAndOpensACourse() = ProgramRun.withServer {
        ShadowLog.stream = System.out
        CommunityRun.signIn("fred@learner.example", "fred-pass-2")
        watched("v701", "7")
        // Television mode is set after the phone-style sign-in and before the launcher starts, so
        // the launcher is started already in television mode.
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

        val screen = ProgramRun.start(Intent(app, LauncherActivity::class.java)) as LATvMainActivity
        val dashboard = screen.supportFragmentManager.fragments.filterIsInstance<Dashboard2TvFragment>().single()
        // Declared as a local function so each call re-reads the adapter. associate keeps the last
        // row when two rows share a header name.
        fun rows() = (0 until dashboard.adapter.size()).map { dashboard.adapter.get(it) as ListRow }
            .associate { row -> row.headerItem.name to (0 until row.adapter.size()).map { (row.adapter.get(it) as Content).title } }
        waitFor("rows of courses in progress and by category, free first: ${rows()}", screen) {
            // The lists are compared in order, so the order of the cards within each row is
            // checked as well.
            rows()["Courses in progress"] == listOf("Cloud Basics") && rows()["Cloud"] == listOf("Cloud Basics", "Cloud Security") && rows()["Linux"] == listOf("Linux Shell Essentials")
        }

        val card = cards(screen.window.decorView).first { it.findViewById<TextView>(R.id.tv_cardview_dashboard_title).text == "Linux Shell Essentials" }
        card.performClick()
        waitFor("the course opened", screen) { screen.supportFragmentManager.findFragmentById(R.id.main_content_tv) is Syllabus2Fragment }
        // The free account sees the upgrade banner on the course it opened.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.main_content_tv_upgrade_banner).visibility)
    }
}
