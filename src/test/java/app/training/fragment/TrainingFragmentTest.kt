/*
 * Exercises the course catalogue and a course's syllabus through the real screens inside
 * ProgramRun.withServer. preview() reaches the catalogue from the sign-in screen without an
 * account; courses() signs in and selects the Courses tab. Both wait until the two example courses
 * are listed. The tests then tap views by their visible text and read texts and list rows. They
 * check category filtering, search, locked items for a free account, which activity each syllabus
 * item opens, and a rating kept in UserRatingTable. The 1600dp-tall qualifier lets more
 * RecyclerView rows be laid out at once, which matters because lookups only match shown views.
 */
package app.training.fragment

import android.app.Activity
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.nav.MainTab
import app.syllabus.SectionHeaderDecoration
import app.syllabus.item.SyllabusAdapter
import app.start.ProgramRun
import com.branera.branera.R
import com.branera.branera.login.mobile.LAMobileLoginActivity
import com.branera.branera.video4.LAVideo4Activity
import com.branera.branera.exam.ExamActivity
import com.branera.branera.labs.LabDetailActivity
import com.branera.branera.BraneRaApplication
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.annotation.Config
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import app.storage.tables.UserRatingTable

/** The course catalogue (preview before sign-in and the main screen's Courses tab) and a course's syllabus. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class TrainingFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Lets the main looper run (its clock going on too) until the condition holds. */
    private fun waitFor(a: Activity, what: String, until: () -> Boolean) {
        // 200 rounds advance the looper clock by 50 ms each, 10 s in all, with about as long again
        // in real sleeps. That is fewer rounds than ProgramRun.waitFor's 600.
        repeat(200) {
            // idleFor moves the main looper's clock, so delayed posts come due; the sleep gives
            // background threads time to post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(50)
        }
        throw AssertionError("$what; the screen shows ${texts(a)}")
    }
    private fun texts(a: Activity) = ProgramRun.texts(a.window.decorView)

    private fun row(a: Activity, text: String) = ProgramRun.row(a, text)

    private fun tap(a: Activity, text: String) = ProgramRun.tap(a.window.decorView, text)

    /** Before sign-in: the sign-in screen's preview button opens the catalogue. */
    private fun preview(): Activity {
        val login = Robolectric.buildActivity(LAMobileLoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.activity_login_preview).performClick()
        return ProgramRun.start(shadowOf(login).nextStartedActivity).also { p ->
            waitFor(p, "the catalogue lists both courses") { texts(p).containsAll(listOf("Cloud Basics", "Linux Shell Essentials")) }
        }
    }

    /** Signed in as a user does it: the main screen's Courses tab. */
    private fun courses(email: String, password: String): Activity {
        return ProgramRun.signIn(email, password).also { main ->
            main.findViewById<BottomNavigationView>(R.id.main_content_bottom_nav).selectedItemId = MainTab.Courses.itemId
            waitFor(main, "the catalogue lists both courses") { texts(main).containsAll(listOf("Cloud Basics", "Linux Shell Essentials")) }
        }
    }

    @Test
    fun previewListsTheCoursesAndACategoryNarrowsThem() = ProgramRun.withServer {
        val p = preview()
        tap(p, "Linux")
        // The test waits for Cloud Basics to disappear, then checks that the Linux course is still
        // there; this tells a narrowed list apart from an empty one.
        waitFor(p, "only the Linux course") { "Cloud Basics" !in texts(p) }
        assertTrue(texts(p).contains("Linux Shell Essentials"))
    }

    @Test
    fun searchFindsACourseByAWordOfItsTitle() = ProgramRun.withServer {
        val p = preview()
        p.findViewById<EditText>(R.id.content_world_detail_list_search).setText("Shell")
        waitFor(p, "only the course with the word") { "Cloud Basics" !in texts(p) && "Linux Shell Essentials" in texts(p) }
    }

    @Test
    fun aFreeUserSeesThePaidCourseLockedInTheCatalogueAndItsSyllabus() = ProgramRun.withServer {
        val main = courses("fred@learner.example", "fred-pass-2")
        // row() climbs from the title to its RecyclerView child, so the Locked label is checked
        // within that course's row only.
        assertTrue(ProgramRun.texts(row(main, "Linux Shell Essentials")).contains("Locked"))
        assertFalse(ProgramRun.texts(row(main, "Cloud Basics")).contains("Locked"))
        tap(main, "Linux Shell Essentials")
        waitFor(main, "the course's items") { "Your first commands" in texts(main) }
        val icon = row(main, "Your first commands").findViewById<ImageView>(R.id.content_downloadable_line_item_flipview2_front)
        // createdFromResId identifies the drawable by the resource it was loaded from, here the
        // lock icon.
        assertEquals(R.drawable.baseline_lock_black, shadowOf(icon.drawable).createdFromResId)
        tap(main, "Your first commands")
        // Tapping a locked item must start no activity.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun aSubscriberOpensAVideoAnExamAndALabFromTheSyllabus() = ProgramRun.withServer {
        val main = courses("ada@learner.example", "ada-pass-1")
        assertFalse(ProgramRun.texts(row(main, "Linux Shell Essentials")).contains("Locked"))
        tap(main, "Cloud Basics")
        waitFor(main, "the course's items") { texts(main).containsAll(listOf("What is the cloud?", "Object storage", "Create a storage bucket")) }
        // Several RecyclerViews can exist on the screen; this picks the shown one backed by a
        // SyllabusAdapter.
        val list = ProgramRun.views(main.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is SyllabusAdapter && it.isShown }
        // Module headings are drawn by the SectionHeaderDecoration, not held as adapter rows. So
        // every adapter position is asked for its header, and positions without one are dropped.
        val modules = (list.getItemDecorationAt(0) as SectionHeaderDecoration).let { d -> (0 until list.adapter!!.itemCount).mapNotNull { d.headerAt(it)?.toString() } }
        assertEquals(listOf("Getting started", "Storage"), modules)
        val opened = listOf("What is the cloud?", "Cloud Basics Practice Exam", "Create a storage bucket").map {
            // Each lookup searches only inside the syllabus list. nextStartedActivity is consumed
            // after every tap, so each entry records just the activity that tap started, or null.
            ProgramRun.tap(list, it)
            shadowOf(main).nextStartedActivity?.component?.className
        }
        assertEquals(listOf(LAVideo4Activity::class.java.name, ExamActivity::class.java.name, LabDetailActivity::class.java.name), opened)
    }

    @Test
    fun aSubscriberRatesTheCourseFromItsSyllabus() = ProgramRun.withServer {
        val main = courses("ada@learner.example", "ada-pass-1")
        tap(main, "Cloud Basics")
        waitFor(main, "the course's rating card") { "Rate this course" in texts(main) }
        tap(main, "Rate this course")
        // The latest dialog is the rating dialog the preceding tap opened.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.dialog_ratings_thumbs_up).performClick()
        val ratings = (app as BraneRaApplication).kodein.direct.instance<UserRatingTable>()
        // The stand-in's answer to the post is what the app keeps as the user's rating.
        val mine = { ratings.getRatingsByUser("0d6c5a6e-1001-4b1a-9c55-000000001001").firstOrNull { it.entityId == "la_course_LA_COURSE_7" } }
        // mine re-queries the table on every round, so a rating written later by background work
        // is still found.
        waitFor(main, "the rating kept") { mine() != null }
        // A thumbs-up is kept as score 1.
        assertEquals(1, mine()!!.score)
        waitFor(main, "the dialog closed") { !dialog.isShowing }
    }
}
