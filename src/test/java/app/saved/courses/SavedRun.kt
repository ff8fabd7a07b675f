package app.saved.courses

import app.start.ProgramRun
import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.nav.MainTab
import com.branera.branera.BraneRaApplication
import com.branera.branera.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.kodein.di.direct
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** What the saved-items area's tests share: a signed-in paying user, the network, a video saved from its syllabus row. */
object SavedRun {
    val app get() = RuntimeEnvironment.getApplication() as BraneRaApplication
    val kodein get() = app.kodein.direct

    /** Ada signs in as on a phone (ProgramRun.signIn); returns the main screen. */
    fun signIn(): Activity {
        return ProgramRun.signIn("ada@learner.example", "ada-pass-1")
    }

    /** The device's network: Wi-Fi, or a mobile network (both reach the internet). */
    fun network(wifi: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val type = if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(if (wifi) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The row of the shown list that shows the text. */
    fun row(main: Activity, text: String): View {
        var v: View = ProgramRun.views(main.window.decorView).first { it is TextView && it.text.toString() == text && it.isShown }
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** As a user saves a video: Courses tab, Cloud Basics, then "Download" on the video's syllabus row. */
    fun download(main: Activity, title: String) {
        main.findViewById<BottomNavigationView>(R.id.main_content_bottom_nav).selectedItemId = MainTab.Courses.itemId
        ProgramRun.waitFor(main, "the catalogue") { "Cloud Basics" in ProgramRun.texts(main.window.decorView) }
        ProgramRun.tap(main.window.decorView, "Cloud Basics")
        ProgramRun.waitFor(main, "the video's Download") { title in ProgramRun.texts(main.window.decorView) && "Download" in ProgramRun.texts(row(main, title)) }
        ProgramRun.tap(row(main, title), "Download")
    }

    fun <T> waitFor(what: String, get: () -> T?): T {
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
