package com.branera.branera.community

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.auth.AuthService.AuthResult
import app.auth.login.BaseAuthManager
import app.auth.login.TokenRefresher
import app.auth.token.AuthTokenProvider.TokenCallback
import app.subscription.SubscriptionStateProvider
import com.auth0.android.result.Credentials
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.param.DateTimeParameter
import com.branera.core.model.param.ParameterType
import com.branera.core.model.param.StringParameter
import org.joda.time.DateTime
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.Date
import app.community.command.SearchCommunityGroupsCommand
import app.community.group.CommunityGroupRepository.CommunityGroupQuery
import app.community.thread.command.SearchThreadsCommand
import app.community.threads.CommunityThreadApi.ThreadFilter
import app.playback.settings.AppSettings
import app.resources.ids.member.command.GetMemberByUuidCommand
import app.start.ProgramRun
import app.subscription.command.ListUserSubscriptionsCommand
import com.branera.branera.BraneRaApplication
import com.branera.core.model.auth.CoreMultiAuthProvider
import com.branera.core.sync.service.SyncService
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A signed-in state and the community data the group screens would have loaded, for the community and TV tests. */
object CommunityRun {
    val kodein get() = (RuntimeEnvironment.getApplication() as BraneRaApplication).kodein.direct

    fun waitFor(what: String, activity: Activity? = null, until: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
        throw AssertionError("$what; the screen shows ${activity?.let { ProgramRun.texts(it.window.decorView) }}")
    }

    /**
     * A signed-in state as the sign-in leaves it: the sign-in service's password grant, kept by the
     * app's own auth manager (credentials, profile), then the user's roles; the sync service answers
     * a bind as Android would start it. (ProgramRun.signIn stopped here at the browser step.)
     */
    fun signIn(email: String, password: String) {
        org.robolectric.shadows.ShadowLog.stream = System.out
        com.squareup.okhttp.ConnectionPool.getDefault().evictAll() // the sign-in client's pool outlives an earlier test's server
        val app = RuntimeEnvironment.getApplication()
        val sync = Intent(app, SyncService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sync, sync.component, Robolectric.setupService(SyncService::class.java).onBind(sync))
        (app as BraneRaApplication).bindSyncService() // a bind made before this found no service: bind again
        val cm = app.getSystemService(ConnectivityManager::class.java) // the sync service runs only with an internet network
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        val body = """{"grant_type":"password","username":"$email","password":"$password","client_id":"AUTH0_PROD_CLIENT_ID_PLACEHOLDER","scope":"openid profile email offline_access"}"""
        val json = ObjectMapper().readTree(OkHttpClient().newCall(Request.Builder().url("https://login.learnhub.example/oauth/token")
            .post(RequestBody.create(MediaType.get("application/json"), body)).build()).execute().body()!!.string())
        val auth = kodein.instance<TokenRefresher>() as BaseAuthManager
        val credentials = Credentials(json.path("id_token").asText(), json.path("access_token").asText(), "Bearer",
            json.path("refresh_token").asText(), Date(System.currentTimeMillis() + 3_600_000), json.path("scope").asText())
        var profile: AuthResult? = null
        repeat(3) { // the sign-in client's pooled connection may still lead to an earlier test's server
            if (profile?.isSuccess == true) return@repeat
            profile = null
            auth.storeCredentials(credentials)
            auth.fetchUserProfile(object : TokenCallback { override fun onTokenResult(authResult: AuthResult) { profile = authResult } })
            waitFor("the profile of $email") { profile != null }
        }
        if (profile?.isSuccess != true) throw AssertionError("no profile for $email: ${profile?.error}")
        // The sign-in also leaves a device (legacy) token; the stand-in takes the user's token for it.
        val settings = kodein.instance<AppSettings>()
        settings.saveParameter(StringParameter(ParameterType.OAuthAccessToken, credentials.accessToken!!))
        settings.saveParameter(DateTimeParameter(ParameterType.OAuthAccessTokenExpiration, DateTime.now().plusHours(1)))
        var state: UserSubscriptionState? = null
        kodein.instance<SubscriptionStateProvider>().requestRoles(object : SubscriptionStateProvider.RolesCallback {
            override fun onStateLoaded(role: UserSubscriptionState) { state = role }
        })
        waitFor("the roles of $email") { state != null }
    }

    /** What the stand-in keeps at a path of the community service, asked with the signed-in user's token. */
    fun server(path: String): JsonNode {
        val token = kodein.instance<AppSettings>().newAuthAccessToken
        val answer = OkHttpClient().newCall(Request.Builder().url("https://svc-community-stag.learnhub.example/api/v1/$path")
            .header("Authorization", "Bearer $token").build()).execute()
        return ObjectMapper().readTree(answer.body()!!.string())
    }

    /** What the community's group and thread lists load before they open a thread: the member, its groups, the groups and a group's threads. */
    fun loadCommunity(groupId: Int) {
        val auth = CoreMultiAuthProvider(kodein.instance<AppSettings>())
        kodein.instance<GetMemberByUuidCommand>().execute(auth)
        kodein.instance<ListUserSubscriptionsCommand>().execute(auth)
        kodein.instance<SearchCommunityGroupsCommand>().apply { entity = CommunityGroupQuery() }.execute(auth)
        kodein.instance<SearchThreadsCommand>().apply { entity = ThreadFilter(communityGroupId = groupId) }.execute(auth)
    }
}
