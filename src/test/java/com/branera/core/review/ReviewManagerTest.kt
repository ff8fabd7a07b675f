/*
 * Checks the review prompt on the main screen against the usage counters it reads. usage writes
 * the install, update and last-crash times and the completed-video count straight into
 * AppSettings. The test then switches tabs so that the prompt is evaluated again, clicks through
 * the prompt's two steps, and checks the activity that was started and the prompt counter.
 */
package com.branera.core.review

import android.widget.TextView
import app.nav.MainTab
import app.playback.settings.AppSettings
import app.profile.SignedIn
import app.profile.SignedIn.waitUntil
import app.start.ProgramRun
import com.branera.branera.BraneRaApplication
import com.branera.branera.R
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.branera.core.feedback2.Feedback2Activity
import com.branera.core.model.param.ParameterType
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The review prompt of the main screen: asked only when the policy allows; "no" leads to the feedback form. */
@RunWith(RobolectricTestRunner::class)
class ReviewManagerTest {
    /**
     * This is a getter, so each use fetches AppSettings from the application's container again.
     */
    private val settings get() = (RuntimeEnvironment.getApplication() as BraneRaApplication).kodein.direct.instance<AppSettings>()

    /** An install a month old that never crashed, with this many completed videos. */
    private fun usage(completedVideos: Int) = settings.run {
        // All three times are set thirty days back in both calls, so the video count is the only
        // thing that differs between the two checks.
        val monthAgo = DateTime.now().minusDays(30)
        listOf(ParameterType.AppInstallDateTime, ParameterType.AppUpdateDateTime, ParameterType.AppLastCrashDateTime)
            .forEach { saveDateTimeParameter(it, monthAgo) }
        saveIntegerParameter(ParameterType.AppCompletedVideos, completedVideos)
    }

    private fun prompt(main: LAMobileMainActivity) = main.findViewById<ReviewManager>(R.id.main_content_review_manager)

    @Test
    fun thePromptWaitsForEnoughVideosAndNoLeadsToTheFeedbackForm() = ProgramRun.withServer {
        val main = SignedIn.signIn() as LAMobileMainActivity
        usage(completedVideos = 35)
        main.showMessage(MainTab.Courses.itemId)
        // assertFalse requires the wait to end with the prompt still having no child views.
        assertFalse("35 videos: not yet", ProgramRun.waitFor { prompt(main).childCount > 0 })

        // Thirty-six is the count the test expects to raise the question; the tab switch below
        // lets the prompt be evaluated again.
        usage(completedVideos = 36)
        main.showMessage(MainTab.Settings.itemId)
        waitUntil("the question", main) { ProgramRun.texts(prompt(main)).contains("Enjoying the app?") }
        prompt(main).findViewById<TextView>(R.id.review_negative_button).performClick()
        assertTrue(ProgramRun.texts(prompt(main)).contains("Would you mind giving us some feedback?"))
        // After a no, the positive button on the follow-up question is expected to open the
        // feedback form for a result.
        prompt(main).findViewById<TextView>(R.id.review_positive_button).performClick()
        assertEquals(Feedback2Activity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
        // Exactly one prompt is counted, even though two tabs were shown during the test.
        assertEquals(1, settings.appTimesPromptedForReview)
    }
}
