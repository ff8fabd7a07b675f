/*
 * Sends help-desk requests from the feedback form in two ways and reads back what the help desk
 * stored. One test is signed in and opens the form from the main screen; the other is signed out
 * and opens it from the sign-in screen's trouble dialog. requests() fetches the help desk's
 * request list without a token. Each test expects exactly one request there, with a subject prefix
 * that depends on the entry point.
 */
package com.branera.core.feedback2

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.start.ProgramRun
import com.branera.branera.R
import com.branera.core.launcher.LauncherActivity
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The feedback form posts a help-desk request: as settings and the review prompt open it for the
 * signed-in user, and as the sign-in screen's "Trouble logging in?" opens it for nobody signed in.
 */
@RunWith(RobolectricTestRunner::class)
class Feedback2ActivityTest {
    /** The requests the stand-in's help desk keeps. */
    private fun requests(): JsonNode = ObjectMapper().readTree(OkHttpClient().newCall(Request.Builder()
        .url("https://helpdesk.learnhub.example/api/v2/requests.json").build()).execute().body()!!.string()).path("requests")

    /**
     * Sets text on the EditText that has the given view id in the form.
     */
    private fun fill(form: Activity, field: Int, text: String) = form.findViewById<EditText>(field).setText(text)

    @Test
    fun aRequestIsPostedOnceSubjectAndMessageAreFilled() = ProgramRun.withServer {
        val main = ProgramRun.signIn("ada@learner.example", "ada-pass-1")
        // newInstance builds the form's intent from the main screen, and start launches it.
        val form = ProgramRun.start(Feedback2Activity.newInstance(main))
        val send = form.findViewById<Button>(R.id.report_bug_activity2_send_button)

        fill(form, R.id.report_bug_activity2_description_edittext, "Subtitles")
        // With only a subject filled in, send stays disabled.
        assertFalse("an empty message is refused", send.isEnabled)
        fill(form, R.id.report_bug_activity2_detailed_edittext, "They lag behind the video.")
        assertTrue(send.isEnabled)
        send.performClick()

        // This waitFor overload returns whether the condition came true, hence the assertTrue.
        assertTrue("the form closes once the request is kept", ProgramRun.waitFor { form.isFinishing })
        val requests = requests()
        // Exactly one request is expected, and its stored subject carries an [Android] prefix in
        // front of the typed subject.
        assertEquals(listOf("[Android] Subtitles"), requests.map { it.path("subject").asText() })
        // The requester email comes from the signed-in account; no email field is filled in this
        // test.
        assertEquals("ada@learner.example", requests[0].path("requester").path("email").asText())
        // startsWith rather than equals, so text appended after the message still passes.
        assertTrue(requests[0].path("comment").path("body").asText().startsWith("They lag behind the video."))
    }

    @Test
    fun signedOutTheSignInScreensContactSupportReachesTheHelpDesk() = ProgramRun.withServer {
        val login = ProgramRun.start(Intent(RuntimeEnvironment.getApplication(), LauncherActivity::class.java))
        // The login button being enabled marks the screen as ready before any click.
        ProgramRun.waitFor(login, "the sign-in screen ready") { login.findViewById<View>(R.id.activity_login_button).isEnabled }
        login.findViewById<View>(R.id.activity_login_trouble_logging_in).performClick()
        // The trouble dialog's contact-support option starts the form from the login activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_trouble_logging_in_option_contact_support).performClick()
        val form = ProgramRun.start(shadowOf(login).nextStartedActivity)

        // Signed out, the requester email has to be typed into the form.
        fill(form, R.id.report_bug_activity2_email_edittext, "ada@learner.example")
        fill(form, R.id.report_bug_activity2_description_edittext, "Can't sign in")
        fill(form, R.id.report_bug_activity2_detailed_edittext, "The page never opens.")
        form.findViewById<Button>(R.id.report_bug_activity2_send_button).performClick()

        assertTrue("the form closes once the request is kept", ProgramRun.waitFor { form.isFinishing })
        val requests = requests()
        // Opened from sign-in help, the subject gets a second [Login Help] tag after [Android].
        assertEquals(listOf("[Android][Login Help] Can't sign in"), requests.map { it.path("subject").asText() })
        assertEquals("ada@learner.example", requests[0].path("requester").path("email").asText())
    }
}
