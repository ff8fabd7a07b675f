/*
 * Opens a course, follows its syllabus tab to a lab, and checks the lab's details and tasks on
 * screen. It then clicks the lab's online-only item and checks that the activity started is a web
 * view of the lab's address. StudyRun navigates the screens, and ProgramRun waits and walks the
 * view tree.
 */
package app.lab

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.lab.view.OnlineOnlyLabView
import app.notecard.deck.StudyRun
import app.start.ProgramRun
import com.branera.branera.R
import com.branera.branera.labs.LabDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** A hands-on lab (example data: lab 31 of Cloud Basics, one task). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class LabDetailActivityTest {

    @Test
    fun aLabShowsItsDetailsAndTasksAndOpensTheWebLab() = ProgramRun.withServer {
        val main = StudyRun.course("Cloud Basics")
        val lab = StudyRun.open(main, R.string.syllabus_tab_title, "Create a storage bucket")
        assertEquals(LabDetailActivity::class.java, lab.javaClass)
        // The task text loads after the activity opens, so the test polls for it before reading
        // the screen.
        ProgramRun.waitFor(lab, "the lab's task") { "Create the bucket" in StudyRun.texts(lab) }
        // The texts are trimmed because the assertion compares exact strings.
        val shown = StudyRun.texts(lab).map { it.trim() }
        assertTrue(shown.toString(), shown.containsAll(listOf("Create a storage bucket", "Beginner", "60", "Make a bucket and upload a file.", "Use the console.")))

        val list = lab.findViewById<RecyclerView>(R.id.activity_lab_detail_list_root)
        // single() fails the test if the list holds no OnlineOnlyLabView or more than one.
        ProgramRun.views(list).filterIsInstance<OnlineOnlyLabView>().single().performClick()
        // Robolectric records the started intent instead of launching it, so the test can inspect
        // the intent directly.
        val web = shadowOf(lab).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://app.training.example/hands-on-labs/31", web.dataString)
    }
}
