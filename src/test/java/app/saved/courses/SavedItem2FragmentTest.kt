package app.saved.courses

import androidx.recyclerview.widget.RecyclerView
import app.nav.MainTab
import app.saved.courses.SavedRun.kodein
import app.saved.courses.SavedRun.waitFor
import app.start.ProgramRun
import app.storage.tables.SavedItemTable
import app.syllabus.item.SyllabusItemController
import app.util.StoragePath
import com.branera.branera.R
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.branera.core.model.SavedItemType
import com.branera.core.model.video.PlayableEntity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import video.playback.PlayerPresenter
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SavedItem2FragmentTest {
    private val media = File("stubs/server/data/media/sample.mp4").readBytes()

    /** Saved from its syllabus item: encrypted on disk, played back decrypted, listed, deleted. */
    @Test
    fun aSavedVideoIsEncryptedPlaysBackListedAndDeleted() = ProgramRun.withServer {
        ShadowLog.stream = System.out
        val main = SavedRun.signIn() as LAMobileMainActivity
        SavedRun.network(wifi = false)
        val item = SavedRun.syllabusItem("v701")
        SyllabusItemController(SavedRun.app, kodein.instance(), kodein.instance(), kodein.instance())
            .apply { bind(null, item) }.toggleDownload()

        val saved = waitFor("the download") { kodein.instance<SavedItemTable>().getItemById("v701", SavedItemType.VIDEO)?.takeIf { it.isDownloaded } }
        val file = File(saved.savedItemPath!!)
        assertEquals(File(SavedRun.app.filesDir, StoragePath.SAVED_VIDEOS_DIRECTORY), file.parentFile)
        assertTrue(file.name.endsWith(".crypt"))
        assertEquals(media.size.toLong(), file.length())
        assertFalse(file.readBytes().contentEquals(media))

        var played: PlayableEntity? = null
        val player = kodein.instance<PlayerPresenter>()
        player.startLoadingPlayable("v701", true, object : PlayerPresenter.PlayerView {
            override fun setProgress(progress: Float) {}
            override fun showError(resId: Int) = throw AssertionError("player error $resId")
            override fun onPlayableLoaded(playable: PlayableEntity?) { played = playable }
        }, false)
        // The player gets the decrypted file (its view is told once the stream address is asked for too).
        val local = waitFor("playback") { (played ?: player.currentPlayable)?.localUrl?.takeIf { it.isNotBlank() } }
        assertArrayEquals(media, File(local).readBytes())

        main.showMessage(MainTab.SavedItems.itemId)
        val list = waitFor("the saved course") {
            main.findViewById<RecyclerView>(R.id.fragment_saved_item2_list)?.takeIf { "Cloud Basics" in ProgramRun.texts(it) }
        }
        list.getChildAt(0).performLongClick()
        shadowOf(main).clickMenuItem(R.id.menu_item_delete_items)
        waitFor("the delete") { true.takeIf { !file.exists() } }
        assertNull(kodein.instance<SavedItemTable>().getItemById("v701", SavedItemType.VIDEO))
    }
}
