/*
 * Drives sign-out end to end inside ProgramRun.withServer. A user is signed in through SavedRun,
 * and a downloaded video is planted both as a file and as a SavedItemTable row. Then the Settings
 * tab's logout button is clicked. The activity that click starts is followed until the run comes
 * to rest, and the test checks four things: the sign-in screen, the UserSession flag, the emptied
 * table and the deleted file.
 */
package app.settings

import android.view.View
import app.nav.MainTab
import app.saved.courses.SavedRun
import app.saved.courses.SavedRun.kodein
import app.saved.courses.SavedRun.waitFor
import app.session.UserSession
import app.start.ProgramRun
import app.storage.tables.SavedItemTable
import com.branera.branera.R
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.branera.branera.login.mobile.LAMobileLoginActivity
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /** Sign-out: the session, the saved downloads and their files are cleared and the sign-in screen shows. */
    @Test
    fun signOutClearsTheSessionAndReturnsToSignIn() = ProgramRun.withServer {
        ShadowLog.stream = System.out
        val main = SavedRun.signIn() as LAMobileMainActivity
        // The file must exist before sign-out, so that the final exists() check shows sign-out
        // deleted it rather than that it was never written.
        val download = File(SavedRun.app.filesDir, "sample.mp4.crypt").apply { writeBytes(ByteArray(64)) }
        kodein.instance<SavedItemTable>().insertOrUpdate(SavedItem(savedItemType = SavedItemType.VIDEO, savedItemId = "v701",
            savedItemPath = download.path, isDownloaded = true))

        main.showMessage(MainTab.Settings.itemId)
        waitFor("the profile screen") { main.findViewById<View>(R.id.fragment_user_profile_logout) }.performClick()
        val next = waitFor("the launcher") { shadowOf(main).nextStartedActivity }

        // ProgramRun.start follows every further activity start, so this checks the screen the run
        // finally rests on, not just the first intent the logout click produced.
        assertEquals(LAMobileLoginActivity::class.java, ProgramRun.start(next).javaClass)
        assertFalse(kodein.instance<UserSession>().isLoggedIn)
        assertTrue(kodein.instance<SavedItemTable>().getAll().isEmpty())
        assertFalse(download.exists())
    }
}
