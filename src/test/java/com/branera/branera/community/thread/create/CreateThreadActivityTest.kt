/*
 * Creates a thread from the thread-creation screen in the group the intent names. It then checks
 * through the community service that the thread is listed under that group with its title and
 * body.
 */
package com.branera.branera.community.thread.create

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.start.ProgramRun
import com.branera.branera.R
import com.branera.branera.community.CommunityRun
import com.branera.branera.widget.BraneRaTextEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreateThreadActivityTest {
    @Test
    fun aThreadIsCreatedInTheGroupTheIntentNames() = ProgramRun.withServer {
        CommunityRun.signIn("ada@learner.example", "ada-pass-1")
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateThreadActivity::class.java)
            .putExtra(CreateThreadActivity.NEW_THREAD_GROUP_ID, 1)
        val screen = Robolectric.buildActivity(CreateThreadActivity::class.java, intent).setup().get()

        screen.findViewById<EditText>(R.id.activity_community_create_thread2_name).setText("Bash or zsh?")
        screen.findViewById<BraneRaTextEditor>(R.id.activity_community_create_thread2_body_root).getRichEditor()!!.setText("Which shell do you use?")
        screen.findViewById<View>(R.id.activity_community_create_thread2_submit_button).performClick()
        // The screen finishing marks the save as done; waitFor throws if it never does.
        CommunityRun.waitFor("the thread saved", screen) { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val thread = CommunityRun.server("community/threads?communityGroupId=1").path("rows").first { it.path("header").asText() == "Bash or zsh?" }
        // contains rather than equals: the body comes from the rich editor, and the stored
        // description may carry markup around the text.
        assertTrue(thread.path("description").asText().contains("Which shell do you use?"))
    }
}
