package app.profile

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import app.auth.AuthService
import app.auth.login.BaseAuthManager
import app.auth.login.TokenRefresher
import app.auth.token.AuthTokenProvider
import app.data.manager.ParameterManager
import app.start.ProgramRun
import com.auth0.android.result.Credentials
import com.branera.branera.BraneRaApplication
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.param.ParameterType
import com.branera.core.sync.service.SyncService
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.Date

/** Test helpers of the profile area. */
object SignedIn {
    /**
     * A signed-in user on Wi-Fi, as the sign-in screen leaves it (the sign-in service's password grant,
     * stored by the app's own auth manager), with the sync service connected; returns the main screen.
     */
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
