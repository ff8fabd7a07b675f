/*
 * Opens a course's study guide from the syllabus and waits until the guide's PDF view is visible
 * among the root's children. It then checks the page count and that the loading view is gone.
 */
package app.lannoza

import app.lannoza.ui.PersistableView
import app.notecard.deck.StudyRun
import app.start.ProgramRun
import android.view.View
import android.view.ViewGroup
import com.branera.branera.R
import com.branera.branera.lannoza.LannoZaActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A course's study guides (example data: Cloud Basics' guide, a one-page PDF). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class LannoZaActivityTest {

    @Test
    fun aStudyGuideOpensFromTheSyllabusAndShowsItsPages() = ProgramRun.withServer {
        val main = StudyRun.course("Cloud Basics")
        val guide = StudyRun.open(main, R.string.syllabus_tab_title_study_guides, "Cloud Basics study guide")
        assertEquals(LannoZaActivity::class.java, guide.javaClass)
        val root = guide.findViewById<ViewGroup>(R.id.activity_study_guide_root)
        // The PDF view is added or shown asynchronously, so its visibility is polled rather than
        // read once.
        ProgramRun.waitFor(guide, "the guide's PDF shown") { (0 until root.childCount).map { root.getChildAt(it) }.any { it is PersistableView && it.visibility == View.VISIBLE } }
        val pdf = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<PersistableView>().single()
        assertEquals(1, pdf.pageCount)
        // The loading view must be GONE, not just hidden, once the PDF shows.
        assertEquals(View.GONE, guide.findViewById<View>(R.id.activity_study_guide_view_loading).visibility)
    }
}
