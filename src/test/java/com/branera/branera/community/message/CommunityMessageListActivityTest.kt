package com.branera.branera.community.message

import android.app.Activity
import android.content.Intent
import android.view.View
import app.start.ProgramRun
import com.branera.branera.R
import com.branera.branera.community.CommunityRun
import com.branera.branera.community.CommunityRun.waitFor
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A thread's messages, started as its intent says (thread 1 of the stand-in's group 1). */
@RunWith(RobolectricTestRunner::class)
class CommunityMessageListActivityTest {
    private fun texts(a: Activity) = ProgramRun.texts(a.window.decorView).map { it.trim() }

    private fun openThread(): Activity {
        CommunityRun.loadCommunity(1)
        val intent = Intent(RuntimeEnvironment.getApplication(), CommunityMessageListActivity::class.java)
            .putExtra(CommunityMessageListActivity.MESSAGE_LIST_THREAD_ID, 1)
        val list = Robolectric.buildActivity(CommunityMessageListActivity::class.java, intent).setup().get()
        waitFor("the thread's first message", list) { "I use the one closest to me." in texts(list) }
        return list
    }

    @Test
    fun aNonMemberIsAskedToJoinBeforeReplying() = ProgramRun.withServer {
        CommunityRun.signIn("fred@learner.example", "fred-pass-2")
        val list = openThread()

        list.findViewById<View>(R.id.activity_community_message_list2_click_to_reply_root).performClick()
        waitFor("the prompt to subscribe", list) { list.getString(R.string.community_message_must_subscribe_to_reply) in texts(list) }
        assertNull(shadowOf(list).nextStartedActivity)
    }
}
