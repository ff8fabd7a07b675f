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
        ProgramRun.signIn(email, password)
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
