package app.profile

import android.app.Activity
import android.os.Looper
import app.start.ProgramRun
import org.robolectric.Shadows.shadowOf

/** Test helpers of the profile area. */
object SignedIn {
    /** The user signs in as on a phone (ProgramRun.signIn); returns the main screen. */
    fun signIn(email: String = "ada@learner.example", password: String = "ada-pass-1"): Activity {
        return ProgramRun.signIn(email, password)
    }

    fun waitUntil(what: String, activity: Activity? = null, until: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
        throw AssertionError("$what; the screen shows ${activity?.let { ProgramRun.texts(it.window.decorView) }}")
    }
}
