/*
 * Plays a syllabus video. The companion builds the launching Intent from a SyllabusItem, storing
 * the offline flag, seek position, navigation index and ids as extras. getKodeinModule supplies a
 * SyllabusVideoPresenter built from injected services, this activity, RatingType.VIDEO,
 * offlineOnly and contentId. contentId reads back the CONTENT_ID extra that buildIntent wrote. The
 * seek position starts at 0 and becomes the item's saved videoProgress unless playFromBeginning is
 * set.
 */
package com.branera.branera.video4

import android.content.Context
import android.content.Intent
import android.os.Bundle
import analytics.Indexed
import analytics.NavigationMode
import analytics.event.TrackedEvent
import app.playback.settings.AppSettings
import app.ratings.dialog.RatingsDialog
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import app.playback.video.Video4Activity
import app.playback.video.VideoPlayerPresenter
import app.data.notecard.ContentTable
import app.data.notecard.SyllabusItemTable
import app.data.manager.SyllabusManager
import app.cache.saveditem.SyllabusItemSavedItemManager
import app.command.video.MarkVideoAsCompleteCommand
import app.syllabus.playback.SyllabusVideoPresenter
import app.rating.RatingType
import com.branera.branera.model.SyllabusItem
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class LAVideo4Activity : Video4Activity() {
    override val viewedEvent: TrackedEvent? = null

    override fun getKodeinModule(): Kodein.Module {
        return Kodein.Module("LAVideo4Activity") {
            // This is a provider binding, so each lookup builds a new presenter and reads
            // offlineOnly and contentId from the intent at that moment.
            bind<VideoPlayerPresenter>() with provider {
                SyllabusVideoPresenter(
                    instance<SyncServiceProvider>(),
                    instance<CoroutineContextProvider>(),
                    this@LAVideo4Activity,
                    instance<AppSettings>(),
                    instance<RatingsDialog>(),
                    RatingType.VIDEO,
                    offlineOnly,
                    instance<ContentTable>(),
                    contentId,
                    instance<MarkVideoAsCompleteCommand>(),
                    instance<SyllabusItemSavedItemManager>(),
                    instance<SyllabusManager>(),
                    instance<SyllabusItemTable>()
                )
            }
        }
    }

    /**
     * This is a computed getter, so the intent is read on every access. A missing intent or extra
     * yields an empty string.
     */
    private val contentId: String
        get() = intent?.getStringExtra(CONTENT_ID) ?: ""

    companion object {
        /**
         * buildIntent writes the item's courseId under this key, not its id, and the contentId
         * getter reads it back.
         */
        const val CONTENT_ID = "CONTENT_ID"

        /**
         * This public entry requires a non-null item and forwards to buildIntent, with defaults of
         * false and NavigationMode.SELECT.
         */
        fun createIntent(
            context: Context,
            offlineOnly: Boolean,
            syllabusItem: SyllabusItem,
            playFromBeginning: Boolean,
            launchedFromExpandedControls: Boolean = false,
            navigationMethod: Indexed = NavigationMode.SELECT
        ): Intent {
            return buildIntent(context, offlineOnly, syllabusItem, playFromBeginning, launchedFromExpandedControls, navigationMethod)
        }

        /**
         * syllabusItem is nullable here. With null, no CONTENT_ID or PLAYABLE_ID is written and
         * the seek position stays 0.
         */
        private fun buildIntent(
            context: Context,
            offlineOnly: Boolean,
            syllabusItem: SyllabusItem?,
            playFromBeginning: Boolean,
            launchedFromExpandedControls: Boolean,
            navigationMethod: Indexed
        ): Intent {
            val intent = Intent(context, LAVideo4Activity::class.java)
            val args = Bundle()
            args.putBoolean("OFFLINE_ONLY", offlineOnly)
            args.putInt("VIDEO_SEEK_POSITION", 0)// set then update later if needed
            args.putBoolean("LAUNCHED_FROM_EXPANDED_CONTROLS", launchedFromExpandedControls)
            // Stores the integer index rather than the Indexed object, so a reader must map the
            // index back.
            args.putInt("NAVIGATION_METHOD", navigationMethod.index)
            syllabusItem?.let {
                // A null courseId or id is stored as an empty string, not left out.
                args.putString(CONTENT_ID, it.courseId ?: "")
                args.putString("PLAYABLE_ID", it.id ?: "")

                // The second putInt overwrites the earlier 0. With videoProgress 42 the seek
                // position is 42, with null progress it is 0, and when playFromBeginning is true
                // it stays 0.
                if (!playFromBeginning) {
                    val playedSeconds = it.videoProgress
                    args.putInt("VIDEO_SEEK_POSITION", playedSeconds ?: 0)
                }
            }
            // putExtras copies the bundle's entries into the intent's extras, which is where the
            // contentId getter looks up CONTENT_ID.
            intent.putExtras(args)
            return intent
        }
    }
}
