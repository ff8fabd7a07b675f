package app.notecard.deck

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.manager.ParameterManager
import app.nav.MainTab
import app.start.ProgramRun
import com.branera.branera.BraneRaApplication
import com.branera.branera.R
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The study screens as a signed-in user reaches them: a course's syllabus, its tabs and rows. */
object StudyRun {
    fun texts(a: Activity) = ProgramRun.texts(a.window.decorView)

    fun waitFor(a: Activity, what: String, until: () -> Boolean) {
        if (!ProgramRun.waitFor(until)) throw AssertionError("$what; the screen shows ${texts(a)}")
    }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Taps the shown view with the text, or the clickable view (or list row) around it. */
    fun tap(a: Activity, text: String) {
        var v: View = views(a.window.decorView).first { it is TextView && it.text.toString() == text && it.isShown }
        while (!v.hasOnClickListeners() && v.parent !is RecyclerView && v.parent is View) v = v.parent as View
        v.performClick()
    }

    /** Ada signed in (the web sign-in), Courses tab, the course's syllabus opened. */
    fun course(title: String): Activity {
        val main = ProgramRun.signIn("ada@learner.example", "ada-pass-1")
        main.findViewById<BottomNavigationView>(R.id.main_content_bottom_nav).selectedItemId = MainTab.Courses.itemId
        waitFor(main, "the catalogue lists $title") { title in texts(main) }
        tap(main, title)
        waitFor(main, "the syllabus tabs") { main.getString(R.string.syllabus_tab_title_notecard) in texts(main) }
        return main
    }

    /** Picks the syllabus tab, taps the row and follows the screen it starts. */
    fun open(main: Activity, tab: Int, row: String): Activity {
        val tabs = views(main.window.decorView).filterIsInstance<TabLayout>().first { it.isShown }
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == main.getString(tab) }.select()
        waitFor(main, "the row $row") { row in texts(main) }
        tap(main, row)
        return ProgramRun.start(shadowOf(main).nextStartedActivity ?: throw AssertionError("$row opened nothing"))
    }

    /** What the stand-in answers the signed-in user at the path (as the app asks, with its token). */
    fun server(path: String): JsonNode {
        val token = (RuntimeEnvironment.getApplication() as BraneRaApplication).kodein.direct.instance<ParameterManager>().newAuthAccessToken
        return ObjectMapper().readTree(OkHttpClient().newCall(Request.Builder().url("https://aeprod.learnhub.example/api/v1/$path")
            .header("Authorization", "Bearer $token").build()).execute().body()!!.string())
    }
}
