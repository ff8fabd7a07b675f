package app.notecard.deck

import android.app.Activity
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

    fun tap(a: Activity, text: String) = ProgramRun.tap(a.window.decorView, text)

    /** Ada signed in (the web sign-in), Courses tab, the course's syllabus opened. */
    fun course(title: String): Activity = openCourse(ProgramRun.signIn("ada@learner.example", "ada-pass-1"), title)

    /** On the main screen: Courses tab, the course's syllabus opened. */
    fun openCourse(main: Activity, title: String): Activity {
        main.findViewById<BottomNavigationView>(R.id.main_content_bottom_nav).selectedItemId = MainTab.Courses.itemId
        ProgramRun.waitFor(main, "the catalogue lists $title") { title in texts(main) }
        tap(main, title)
        ProgramRun.waitFor(main, "the syllabus tabs") { main.getString(R.string.syllabus_tab_title_notecard) in texts(main) }
        return main
    }

    /** Picks the syllabus tab, taps the row and follows the screen it starts. */
    fun open(main: Activity, tab: Int, row: String): Activity {
        val tabs = ProgramRun.views(main.window.decorView).filterIsInstance<TabLayout>().first { it.isShown }
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == main.getString(tab) }.select()
        ProgramRun.waitFor(main, "the row $row") { row in texts(main) }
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
