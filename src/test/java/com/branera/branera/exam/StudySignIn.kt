package com.branera.branera.exam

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

    fun signIn(email: String = "ada@learner.example", password: String = "ada-pass-1", plan: UserSubscriptionState = UserSubscriptionState.Active): String {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication() as BraneRaApplication
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        val sync = Intent(app, SyncService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sync, sync.component, Robolectric.setupService(SyncService::class.java).onBind(sync))
        val body = """{"grant_type":"password","username":"$email","password":"$password","client_id":"AUTH0_PROD_CLIENT_ID_PLACEHOLDER","scope":"openid profile email offline_access"}"""
        val json = ObjectMapper().readTree(OkHttpClient().newCall(Request.Builder().url("https://login.learnhub.example/oauth/token")
            .post(RequestBody.create(MediaType.get("application/json"), body)).build()).execute().body()!!.string())
        val kodein = app.kodein.direct
        val manager = kodein.instance<TokenRefresher>() as BaseAuthManager
        manager.storeCredentials(Credentials(json.path("id_token").asText(), json.path("access_token").asText(), "Bearer",
            json.path("refresh_token").asText(), Date(System.currentTimeMillis() + 3_600_000), json.path("scope").asText()))
        fun step(call: (AuthTokenProvider.TokenCallback) -> Unit) {
            var done = false
            call(object : AuthTokenProvider.TokenCallback { override fun onTokenResult(authResult: AuthService.AuthResult) { done = true } })
            check(ProgramRun.waitFor { done }) { "sign-in step did not finish" }
        }
        step { manager.fetchUserProfile(it) }
        step { kodein.instance<AuthSession>().fetchToken(it, false) }
        step { kodein.instance<AuthSession>().syncUser(it, false) }
        kodein.instance<ParameterManager>().saveIntegerParameter(ParameterType.UserSubscriptionState, plan.id)
        main = ProgramRun.start(Intent(app, LauncherActivity::class.java))
        return json.path("access_token").asText()
    }

    /** Runs the main looper until the condition holds (about 10 s at most), else fails with what the screen shows. */
    fun waitFor(activity: Activity, what: String, until: () -> Boolean) {
        if (!ProgramRun.waitFor(until)) throw AssertionError("$what; the screen shows ${ProgramRun.texts(activity.window.decorView)}")
    }
}
