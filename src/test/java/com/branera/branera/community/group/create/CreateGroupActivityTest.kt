/*
 * Drives the group-creation screen from start to finish. A signed-in user fills in the name and
 * description and submits. The test then waits for the screen to finish, checks its result code
 * and reads the saved group back from the community service through CommunityRun.server.
 */
package com.branera.branera.community.group.create

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.start.ProgramRun
import com.branera.branera.R
import com.branera.branera.community.CommunityRun
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreateGroupActivityTest {
    @Test
    fun aGroupIsCreatedAndItsCreatorJoinsIt() = ProgramRun.withServer {
        CommunityRun.signIn("ada@learner.example", "ada-pass-1")
        val screen = Robolectric.buildActivity(CreateGroupActivity::class.java).setup().get()

        screen.findViewById<EditText>(R.id.activity_community_create_group_name).setText("Shell scripters")
        screen.findViewById<EditText>(R.id.activity_community_create_group_description).setText("Scripts we like")
        screen.findViewById<View>(R.id.activity_community_create_group_submit_button).performClick()
        // isFinishing is the only signal that the save has returned. If it never becomes true,
        // waitFor throws with the texts on screen.
        CommunityRun.waitFor("the group saved", screen) { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // first throws if no row has this name, so a missing group fails here before the asserts
        // below.
        val group = CommunityRun.server("community/groups").path("rows").first { it.path("name").asText() == "Shell scripters" }
        assertEquals("Scripts we like", group.path("description").asText())
        // A count of one means the new group has its creator as its only subscriber.
        assertEquals(1, group.path("stats").path("subscriptionCount").asInt())
    }
}
