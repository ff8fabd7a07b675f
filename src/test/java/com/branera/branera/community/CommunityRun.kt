package com.branera.branera.community

import android.app.Activity
import android.os.Looper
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
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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

    /** The user signs in as on a phone (ProgramRun.signIn). */
    fun signIn(email: String, password: String) {
        ProgramRun.signIn(email, password)
    }

    /** What the stand-in keeps at a path of the community service, asked with the signed-in user's token. */
    fun server(path: String): JsonNode {
        val token = kodein.instance<AppSettings>().newAuthAccessToken
        val answer = OkHttpClient().newCall(Request.Builder().url("https://svc-community.learnhub.example/api/v1/$path")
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
