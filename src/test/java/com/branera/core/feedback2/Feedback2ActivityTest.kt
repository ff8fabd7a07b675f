package com.branera.core.feedback2

import android.widget.Button
import android.widget.EditText
import app.start.ProgramRun
import com.branera.branera.R
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The feedback form, as settings and the review prompt open it: it posts a help-desk request for the signed-in user. */
@RunWith(RobolectricTestRunner::class)
class Feedback2ActivityTest {
    @Test
    fun aRequestIsPostedOnceSubjectAndMessageAreFilled() = ProgramRun.withServer {
        val main = ProgramRun.signIn("ada@learner.example", "ada-pass-1")
        val form = ProgramRun.start(Feedback2Activity.newInstance(main))
        val send = form.findViewById<Button>(R.id.report_bug_activity2_send_button)

        form.findViewById<EditText>(R.id.report_bug_activity2_description_edittext).setText("Subtitles")
        assertFalse("an empty message is refused", send.isEnabled)
        form.findViewById<EditText>(R.id.report_bug_activity2_detailed_edittext).setText("They lag behind the video.")
        assertTrue(send.isEnabled)
        send.performClick()

        assertTrue("the form closes once the request is kept", ProgramRun.waitFor { form.isFinishing })
        val requests = ObjectMapper().readTree(OkHttpClient().newCall(Request.Builder().url("https://helpdesk.learnhub.example/api/v2/requests.json").build())
            .execute().body()!!.string()).path("requests")
        assertEquals(listOf("[Android] Subtitles"), requests.map { it.path("subject").asText() })
        assertEquals("ada@learner.example", requests[0].path("requester").path("email").asText())
        assertTrue(requests[0].path("comment").path("body").asText().startsWith("They lag behind the video."))
    }
}
