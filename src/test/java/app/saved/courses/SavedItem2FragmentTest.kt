/*
 * One Robolectric test follows a video from its syllabus row to the Saved tab and back out. It
 * downloads over a mobile network, checks that the file on disk has the source's length but not
 * its bytes, plays it back and compares the decrypted file with the source, then deletes it and
 * checks that both the file and its table row are gone.
 */
package app.saved.courses

import androidx.recyclerview.widget.RecyclerView
import app.nav.MainTab
import app.saved.courses.SavedRun.kodein
import app.saved.courses.SavedRun.waitFor
import app.start.ProgramRun
import app.storage.tables.SavedItemTable
import app.util.StoragePath
import com.branera.branera.R
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.branera.branera.video4.LAVideo4Activity
import com.branera.core.model.SavedItemType
import com.branera.core.video4.exo.Video4ExoPlayerView
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SavedItem2FragmentTest {
    /**
     * The plain bytes that the download and the playback are checked against; the path is resolved
     * from the test's working directory.
     */
    private val media = File("stubs/server/data/media/sample.mp4").readBytes()

    /** Saved from its syllabus row: encrypted on disk, opened from the Saved tab and played back decrypted, deleted. */
    @Test
    fun aVideoSavedFromItsSyllabusRowIsEncryptedPlaysBackFromSavedAndIsDeleted() = ProgramRun.withServer {
        // Sends the app's log output to standard output while the test runs.
        ShadowLog.stream = System.out
        val main = SavedRun.signIn() as LAMobileMainActivity
        SavedRun.network(wifi = false)
        SavedRun.download(main, "What is the cloud?")

        // Null until the row exists and is flagged as downloaded, which keeps `waitFor` polling.
        val saved = waitFor("the download") { kodein.instance<SavedItemTable>().getItemById("v701", SavedItemType.VIDEO)?.takeIf { it.isDownloaded } }
        val file = File(saved.savedItemPath!!)
        assertEquals(File(SavedRun.app.filesDir, StoragePath.SAVED_VIDEOS_DIRECTORY), file.parentFile)
        assertTrue(file.name.endsWith(".crypt"))
        // Same length but different bytes: the stored copy is encrypted without changing its size.
        assertEquals(media.size.toLong(), file.length())
        assertFalse(file.readBytes().contentEquals(media))
        waitFor("the row's saved state") { true.takeIf { "This video is already downloaded." in ProgramRun.texts(ProgramRun.row(main, "What is the cloud?")) } }

        val savedCourses = { main.findViewById<RecyclerView>(R.id.fragment_saved_item2_list)?.takeIf { "Cloud Basics" in ProgramRun.texts(it) } }
        main.showMessage(MainTab.SavedItems.itemId)
        val list = waitFor("the saved course", savedCourses)
        ProgramRun.tap(list, "Cloud Basics")
        waitFor("the saved course's video") { true.takeIf { "What is the cloud?" in ProgramRun.texts(main.window.decorView) } }
        ProgramRun.tap(ProgramRun.row(main, "What is the cloud?"), "What is the cloud?")
        // The player gets the decrypted file.
        val video = ProgramRun.start(shadowOf(main).nextStartedActivity) as LAVideo4Activity
        val player = video.findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video).player!!
        // Polled until the player is ready; the path it plays is then read back and must equal the
        // original bytes.
        val local = waitFor("playback") { player.currentMediaItem?.playbackProperties?.uri?.path?.takeIf { player.playbackState == Player.STATE_READY } }
        assertArrayEquals(media, File(local).readBytes())
        video.finish()

        main.showMessage(MainTab.Dashboard.itemId)
        main.showMessage(MainTab.SavedItems.itemId)
        val course = waitFor("the saved course again", savedCourses)
        course.getChildAt(0).performLongClick()
        shadowOf(main).clickMenuItem(R.id.menu_item_delete_items)
        // The file is deleted asynchronously, so it is polled for before the table row is expected
        // to be gone.
        waitFor("the delete") { true.takeIf { !file.exists() } }
        assertNull(kodein.instance<SavedItemTable>().getItemById("v701", SavedItemType.VIDEO))
    }
}
