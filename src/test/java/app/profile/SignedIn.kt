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
        val app = RuntimeEnvironment.getApplication() as BraneRaApplication
        val kodein = app.kodein.direct
        val body = """{"grant_type":"password","username":"$email","password":"$password","client_id":"AUTH0_PROD_CLIENT_ID_PLACEHOLDER","scope":"openid profile email offline_access"}"""
        val json = ObjectMapper().readTree(OkHttpClient().newCall(Request.Builder().url("https://login.learnhub.example/oauth/token")
            .post(RequestBody.create(MediaType.get("application/json"), body)).build()).execute().body()!!.string())
        val manager = kodein.instance<TokenRefresher>() as BaseAuthManager
        manager.storeCredentials(Credentials(json.path("id_token").asText(), json.path("access_token").asText(), "Bearer",
            json.path("refresh_token").asText(), Date(System.currentTimeMillis() + 3_600_000), json.path("scope").asText()))
        var done = false
        manager.fetchUserProfile(object : AuthTokenProvider.TokenCallback {
            override fun onTokenResult(result: AuthService.AuthResult) { done = true }
        })
        waitUntil("the user's profile") { done }
        kodein.instance<ParameterManager>().saveIntegerParameter(ParameterType.UserSubscriptionState, UserSubscriptionState.Active.id)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        app.onSyncServiceConnected(Robolectric.setupService(SyncService::class.java))
        return Robolectric.buildActivity(LAMobileMainActivity::class.java).setup().get()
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
