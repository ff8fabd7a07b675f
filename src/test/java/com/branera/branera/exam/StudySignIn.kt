package com.branera.branera.exam

import app.playback.settings.AppSettings
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.auth.AuthService
import app.auth.AuthSession
import app.auth.login.BaseAuthManager
import app.auth.login.TokenRefresher
import app.auth.token.AuthTokenProvider
import app.data.manager.ParameterManager
import app.start.ProgramRun
import com.auth0.android.result.Credentials
import com.branera.branera.BraneRaApplication
import com.branera.core.launcher.LauncherActivity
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.Date

/**
 * The study screens' tests start signed in: the network is up, the sync service answers a bind as
 * Android would start it, the sign-in service's password grant is stored as the sign-in screen
 * stores its answer (the app's auth manager), and the launcher leads to the main screen. Returns the
 * access token.
 */
object StudySignIn {
    /** The main screen the launcher reached, from which the study screens are opened. */
    lateinit var main: Activity

    fun signIn(email: String = "ada@learner.example", password: String = "ada-pass-1"): String {
        main = ProgramRun.signIn(email, password)
        return (RuntimeEnvironment.getApplication() as BraneRaApplication).kodein.direct.instance<AppSettings>().newAuthAccessToken
    }

    /** Runs the main looper until the condition holds (about 10 s at most), else fails with what the screen shows. */
    fun waitFor(activity: Activity, what: String, until: () -> Boolean) {
        if (!ProgramRun.waitFor(until)) throw AssertionError("$what; the screen shows ${ProgramRun.texts(activity.window.decorView)}")
    }
}
