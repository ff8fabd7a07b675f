package app.saved.courses

import app.start.ProgramRun
import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import app.notecard.deck.StudyRun
import com.branera.branera.BraneRaApplication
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

    /** As a user saves a video: Courses tab, Cloud Basics, then "Download" on the video's syllabus row. */
    fun download(main: Activity, title: String) {
        StudyRun.openCourse(main, "Cloud Basics")
        ProgramRun.waitFor(main, "the video's Download") { title in StudyRun.texts(main) && "Download" in ProgramRun.texts(ProgramRun.row(main, title)) }
        ProgramRun.tap(ProgramRun.row(main, title), "Download")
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
