/*
 * Seeds the saved-item table, the command queue and the saved-videos folder directly through the
 * container, then starts LauncherActivity once and checks what that single launch left in place.
 * Everything is arranged before the start, so any clean-up being checked has to happen during that
 * one launch.
 */
package com.branera.core.launcher

import android.content.Intent
import app.saved.courses.SavedRun
import app.saved.courses.SavedRun.kodein
import app.start.ProgramRun
import app.storage.tables.QueuedCommandTable
import app.storage.tables.SavedItemTable
import app.util.StoragePath
import com.branera.core.model.QueuedCommand
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType.VIDEO
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LauncherHousekeepingTest {
    /** At start: a stray decrypted file, an unfinished download and an invalid queued command go; a finished download stays. */
    @Test
    fun startUpRemovesWhatWorkLeftHalfDone() = ProgramRun.withServer {
        val dao = kodein.instance<SavedItemTable>()
        val queue = kodein.instance<QueuedCommandTable>()
        val dir = File(SavedRun.app.filesDir, StoragePath.SAVED_VIDEOS_DIRECTORY).apply { mkdirs() }
        // The v701 record below stores this file's path, so the record and the file on disk refer
        // to each other.
        val download = File(dir, "sample.mp4.crypt").apply { writeBytes(ByteArray(8)) }
        // Same name without the .crypt suffix, in the same folder, and no record points at it.
        val decrypted = File(dir, "sample.mp4").apply { writeBytes(ByteArray(8)) }
        dao.insertOrUpdate(SavedItem(savedItemType = VIDEO, savedItemId = "v701", savedItemPath = download.path, isDownloaded = true))
        // Marked as downloading with an empty path, so no file was ever written for it.
        dao.insertOrUpdate(SavedItem(savedItemType = VIDEO, savedItemId = "v702", savedItemPath = "", isDownloading = true))
        // Its payload is a single blank; the last assertion expects the queue to be empty once the
        // launcher has started.
        queue.insertOrUpdate(QueuedCommand(payload = " ", syncHandlerClassName = "command.ratings.PostRatingCommand"))

        ProgramRun.start(Intent(SavedRun.app, LauncherActivity::class.java))

        assertTrue(download.exists())
        assertFalse(decrypted.exists())
        assertNotNull(dao.getItemById("v701", VIDEO))
        assertNull(dao.getItemById("v702", VIDEO))
        assertTrue(queue.getPendingCommands().isEmpty())
    }
}
