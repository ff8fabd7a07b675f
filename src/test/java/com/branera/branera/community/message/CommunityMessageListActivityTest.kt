/*
 * Runs the message list of thread 1 under three accounts: one is asked to subscribe before
 * replying, a member posts and then edits, and an admin deletes. Each test loads community data,
 * opens the list and drives it through its reply area, row menus and the edit screen. write passes
 * the editor's result back to the list itself, and serverTexts checks what the community service
 * stored.
 */
package com.branera.branera.community.message

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.text.HtmlCompat
import app.start.ProgramRun
import com.branera.branera.R
import com.branera.branera.community.CommunityRun
import com.branera.branera.community.CommunityRun.waitFor
import com.branera.branera.community.message.edit.EditCommunityMessageActivity
import com.branera.branera.model.community.CommunityMessageAdminOption
import com.branera.branera.widget.BraneRaTextEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu

/** A thread's messages, started as its intent says (thread 1 of the stand-in's group 1); a tall screen lays out every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class CommunityMessageListActivityTest {
    /**
     * Trimmed so that padded rows still match the exact message texts the tests look for.
     */
    private fun texts(a: Activity) = ProgramRun.texts(a.window.decorView).map { it.trim() }

    private fun openThread(): Activity {
        // Loads the member, its subscriptions, the groups and group 1's threads before the screen
        // is built, as the group and thread lists would have done.
        CommunityRun.loadCommunity(1)
        val intent = Intent(RuntimeEnvironment.getApplication(), CommunityMessageListActivity::class.java)
            .putExtra(CommunityMessageListActivity.MESSAGE_LIST_THREAD_ID, 1)
        val list = Robolectric.buildActivity(CommunityMessageListActivity::class.java, intent).setup().get()
        // Waiting for the first message's text means both the screen and its data are ready before
        // any click.
        waitFor("the thread's first message", list) { "I use the one closest to me." in texts(list) }
        return list
    }

    /** The texts of the thread's messages the stand-in keeps (the editor sends HTML). */
    private fun serverTexts() = CommunityRun.server("community/threads/1/messages").map { HtmlCompat.fromHtml(it.path("text").asText(), 0).toString().trim() }

    /** Picks an option from the menu of the row that shows [text]. */
    private fun chooseOption(list: Activity, text: String, option: CommunityMessageAdminOption) {
        val rows = list.findViewById<ViewGroup>(R.id.activity_community_message_list2_recyclerview)
        // Only rows currently attached to the RecyclerView are searched. The first row whose texts
        // contain text as a substring is used, and first throws if none does.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { row -> ProgramRun.texts(row).any { text in it } }
        row.findViewById<View>(R.id.viewholder_community_message_context_options).performClick()
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the menu item for the option's itemId, as a tap
        // on that item would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(option.itemId))
    }

    /** The reply or edit screen the list opened, filled with [text] and sent; its result goes back to the list. */
    private fun write(list: Activity, text: String) {
        // Takes the intent the list last started and removes it, so a second call would not see it
        // again.
        val intent = shadowOf(list).nextStartedActivity
        val editor = Robolectric.buildActivity(EditCommunityMessageActivity::class.java, intent).setup().get()
        editor.findViewById<BraneRaTextEditor>(R.id.activity_edit_community_message_editor).getRichEditor()!!.setText(text)
        // An intent carrying a message id is an edit and sends with the edit menu item; otherwise
        // it is a new reply sent with the create item.
        val send = if (intent.hasExtra(EditCommunityMessageActivity.EDIT_COMMUNITY_MESSAGE_MESSAGE_ID)) R.id.menu_edit_message_option else R.id.menu_create_message_option
        shadowOf(editor).clickMenuItem(send)
        waitFor("the message saved", editor) { editor.isFinishing }
        // The list gets only the editor's result code, with a null data Intent.
        shadowOf(list).receiveResult(intent, shadowOf(editor).resultCode, null)
    }

    @Test
    fun aNonMemberIsAskedToJoinBeforeReplying() = ProgramRun.withServer {
        CommunityRun.signIn("fred@learner.example", "fred-pass-2")
        val list = openThread()

        list.findViewById<View>(R.id.activity_community_message_list2_click_to_reply_root).performClick()
        waitFor("the prompt to subscribe", list) { list.getString(R.string.community_message_must_subscribe_to_reply) in texts(list) }
        // No reply screen was started; the prompt alone answered the click.
        assertNull(shadowOf(list).nextStartedActivity)
    }

    @Test
    fun aMemberPostsAMessageAndEditsIt() = ProgramRun.withServer {
        CommunityRun.signIn("ada@learner.example", "ada-pass-1")
        val list = openThread()

        list.findViewById<View>(R.id.activity_community_message_list2_click_to_reply_root).performClick()
        write(list, "Mine is eu-west.")
        waitFor("the new message listed", list) { "Mine is eu-west." in texts(list) }
        // Order matters: the stored messages are the thread's first message followed by the new
        // one.
        assertEquals(listOf("I use the one closest to me.", "Mine is eu-west."), serverTexts())

        chooseOption(list, "Mine is eu-west.", CommunityMessageAdminOption.EDIT_MESSAGE)
        write(list, "Mine is eu-north.")
        waitFor("the edited message listed", list) { "Mine is eu-north." in texts(list) }
        // The edit replaced the row's text rather than adding a second row.
        assertFalse("Mine is eu-west." in texts(list))
        assertEquals(listOf("I use the one closest to me.", "Mine is eu-north."), serverTexts())
    }

    @Test
    fun anAdminDeletesAMessage() = ProgramRun.withServer {
        CommunityRun.signIn("ola@staff.example", "ola-pass-4")
        val list = openThread()

        chooseOption(list, "I use the one closest to me.", CommunityMessageAdminOption.DELETE_MESSAGE)
        waitFor("the message gone from the list", list) { "I use the one closest to me." !in texts(list) }
        // An empty list means the thread kept no other message after the deletion.
        assertEquals(emptyList<String>(), serverTexts())
    }
}
