/*
 * Loads a video entity off the main thread and hands it to a VideoPlayerView, which plays it
 * either alone or inside a playlist, then decides what happens when that video completes.
 * Subclasses supply the entity lookup, the playlist, the sync command and startPlayback. When a
 * video ends, applyChanges either calls finishPlayback directly or sends a PlayableNextUpEvent
 * through the sync handler, and onEvent later finishes playback if that event still matches.
 * currentPlayableEntity is the state these paths share: load sets it, finishPlayback clears it,
 * and the rating and next-up code read it. registerScreenReceiver must run before
 * unregisterScreenReceiver, which also destroys the presenter.
 */
package app.playback.video

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import analytics.event.ContentType
import app.core.widget.ScreenReceiver
import app.player.event.PlayableNextUpEvent
import app.playback.settings.AppSettings
import app.playback.video.status.SelectionViewCallback
import app.playback.video.status.TrackSelectionSource
import app.playback.video.status.TrackStateListener
import app.ratings.Rateable
import app.ratings.dialog.RatingsDialog
import app.storage.scope.CoroutineContextProvider
import app.sync.command.QueueableSyncCommand
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.CoreApplication
import com.branera.core.model.ratings.RatingStatus
import com.branera.core.model.video.PlayableEntity
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class VideoPlayerPresenter(
        serviceProvider: SyncServiceProvider,
        coroutineContextProvider: CoroutineContextProvider,
        view: VideoPlayerPresenter.VideoPlayerView?,
        val offlineOnly: Boolean,
        protected val parameterManager: AppSettings,
        private val ratingsDialogProvider: RatingsDialog,
        private val ratingsType: Rateable

) : BasePresenter<VideoPlayerPresenter.VideoPlayerView>(
        serviceProvider, view, coroutineContextProvider
), ScreenReceiver.ScreenListener, TrackStateListener, TrackSelectionSource, SelectionViewCallback {

    companion object {
        const val TAG = "Video4Controller"
        const val DEFAULT_DURATION_CHECK: Long = 30000
        const val DEFAULT_DURATION_DIVIDER: Long = 20
    }

    /**
     * Reads and writes straight through to the settings and caches nothing, so it always agrees
     * with the flag that showNextUpPrompt checks.
     */
    var isAutoplayEnabled: Boolean
        get() = parameterManager.isAutoPlayNextVideo
        set(value) {
            parameterManager.isAutoPlayNextVideo = value
        }

    /**
     * Null means nothing is loaded, and load then plays a whole playlist instead of a single
     * video.
     */
    var currentPlayableEntity: PlayableEntity? = null
    private var screenStateReceiver: ScreenReceiver? = null
    /**
     * Kept so that a newer load call can cancel a lookup that is still running.
     */
    private var loadingJob: Job? = null


    /**
     * Deferred, so load only awaits it the first time an entity is loaded into an empty presenter.
     */
    protected abstract val playableList: Deferred<List<PlayableEntity>>
    abstract val playbackSource: QueueableSyncCommand

    /**
     * Called on the IO scope by loadPlayableEntity, but synchronously on the caller's thread by
     * applyChanges.
     */
    protected abstract fun fetchPlayableEntity(mediaId: String): PlayableEntity?

    fun registerScreenReceiver(context: Context) {
        screenStateReceiver = ScreenReceiver()
        screenStateReceiver?.setListener(this)
        // One filter covers both screen on and screen off, and the receiver passes these to
        // onScreenOn and onScreenOff.
        val intentFilter = IntentFilter(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        context.registerReceiver(screenStateReceiver, intentFilter)
    }

    fun unregisterScreenReceiver(
            shouldClear: Boolean, context: Context?) {
        // Uses the application context when no context is given, and does nothing if no receiver
        // is registered.
        screenStateReceiver?.let { receiver ->
            context?.unregisterReceiver(receiver)
                    ?: CoreApplication.getApplication()?.unregisterReceiver(receiver)
        }
        screenStateReceiver = null
        // destroy runs even when no receiver was registered.
        destroy(shouldClear)
    }

    fun showRatingDialog(
            viewGroup: ViewGroup?,
            ratingStatus: RatingStatus, callback: RatingsDialog.RatingsListener?): AlertDialog.Builder? {
        // Without a view group there is no context to show a dialog, so null is returned and
        // nothing is posted.
        viewGroup ?: return null

        // A positive rating is posted at once and returns no dialog, a negative one opens a
        // dialog, and any other status does nothing. An empty id is sent when no entity is loaded.
        return if (ratingStatus == RatingStatus.POSITIVE) {
            val ratingsModel = RatingsDialog.buildPostRatingModel(
                    ratingsType,
                    currentPlayableEntity?.id ?: "",
                    "",
                    parameterManager.lastKnownUserUuid,
                    RatingStatus.POSITIVE)
            ratingsDialogProvider.postRating(
                    viewGroup.context, ContentType.VIDEO, ratingsType, ratingsModel, true)
            null // There's no dialog to return here
        } else if (ratingStatus == RatingStatus.NEGATIVE) {
            val dialog = ratingsDialogProvider.showRatingsDialogFor(
                    ratingsType,
                    currentPlayableEntity?.id ?: "",
                    currentPlayableEntity?.title ?: "",
                    ContentType.VIDEO,
                    viewGroup, callback, RatingStatus.NEGATIVE, true)
            // Dismissing the dialog is reported to the same callback.
            dialog?.setOnDismissListener {
                callback?.onRatingsDismissed()
            }
            dialog
        } else {
            null
        }
    }

    /**
     * Runs the subclass lookup on the IO scope, and the caller awaits the result.
     */
    private fun loadPlayableEntity(id: String): Deferred<PlayableEntity?> {
        return coroutineContextProvider.ioScope.async {
            fetchPlayableEntity(id)
        }
    }

    /**
     * Shows loading and starts the subclass playback, then shows the next-up prompt or hides the
     * content when there is none.
     */
    private fun finishPlayback(mediaId: String, nextUpMediaId: String?) {
        view?.setLoading(true)
        startPlayback(mediaId, nextUpMediaId)
        if (!showNextUpPrompt(nextUpMediaId, view?.currentEntity)) {
            view?.hideContent()
        }
        // Cleared so that the next load counts as new, which also lets the next-up prompt reload
        // the entity that was just playing.
        currentPlayableEntity = null
    }

    fun load(playableId: String?, forcePlayFromBeginning: Boolean = false) {
        // Ignores null or blank ids and the id already loaded. If "a" is current, load("a") does
        // nothing.
        if (playableId != null && !playableId.isBlank() && playableId != currentPlayableEntity?.id) {
            // Only the latest request may assign currentPlayableEntity, so an earlier job is
            // cancelled first.
            loadingJob?.cancel()
            loadingJob = coroutineContextProvider.mainScope.async {
                // Read before the await, because the await replaces currentPlayableEntity.
                val isNew = currentPlayableEntity == null
                currentPlayableEntity = loadPlayableEntity(playableId).await()
                if (forcePlayFromBeginning) {
                    // Setting the stored progress to 0 makes playback start from the beginning.
                    currentPlayableEntity?.videoProgress = 0
                }
                if (isNew) {
                    val playables = playableList.await()
                    view?.playPlaylist(playableId, playables, forcePlayFromBeginning)
                } else {
                    view?.playVideo(playableId, forcePlayFromBeginning)
                }
            }
        }
    }

    /**
     * Shows the prompt only when checkId is non-blank, matches the id of the view's current
     * entity, and autoplay is on. A click reloads that id from the beginning, and load accepts it
     * because finishPlayback has cleared the current entity by then.
     */
    private fun showNextUpPrompt(checkId: String?, entity: PlayableEntity?): Boolean {
        if (checkId != null &&
                !checkId.isBlank() &&
                entity != null &&
                !entity.id.isNullOrBlank() &&
                checkId == entity.id &&
                parameterManager.isAutoPlayNextVideo
        ) {
            view?.showUpNextPrompt(entity.title, object : View.OnClickListener {
                override fun onClick(v: View?) = load(checkId, true)
            })
            return true
        }
        return false
    }

    /*
    * ScreenReceiver.ScreenListener implementation
    * */

    override fun onScreenOn() {
    }

    override fun onScreenOff() {
        // With screen-off playback disabled, the view only shows a replay button. Otherwise the
        // view keeps playing and is told whether picture-in-picture is enabled.
        if (!parameterManager.isPlayVideoWithScreenOff) {
            view?.showReplayButton()
        } else {
            view?.setPlayingState(parameterManager.isEnablePictureInPicture)
        }
    }

    /**
     * Counts as true only when an entity is loaded and marked completed. A null entity gives
     * false.
     */
    override fun isEnabledState(): Boolean {
        return currentPlayableEntity?.completed == true
    }

    override fun setShowDisableOption(isPlaying: Boolean) {
        if (isPlaying) {
            view?.showPauseButton()
        } else {
            view?.showPlayButton()
        }
    }

    /**
     * Uses the cached entity if there is one. Otherwise it fetches by the view's id,
     * synchronously.
     */
    override fun applyChanges() {
        val mediaId = view?.playableId ?: ""
        val entity = currentPlayableEntity ?: fetchPlayableEntity(mediaId)
        currentPlayableEntity = currentPlayableEntity ?: entity

        // Acts only when the view's id matches the loaded entity's id, so a stale view state does
        // nothing.
        if (!mediaId.isNullOrBlank() && mediaId == currentPlayableEntity?.id) {
            val id = currentPlayableEntity?.id ?: return
            val nextUpId = view?.currentEntity

            if (!isEnabledState()) {
                view?.showCompletedHint()
                // Sends the event through the sync handler, and onEvent finishes playback later
                // when the event comes back.
                executeSyncHandler(PlayableNextUpEvent(id, nextUpId?.id), playbackSource)
            } else {
                finishPlayback(id, nextUpId?.id)
            }
        }
    }

    override fun getName(): String? = currentPlayableEntity?.title

    /*
    * Bus-based Event Handling Methods
    * */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: PlayableNextUpEvent) {
        // Events for any other entity are ignored, including events that arrive after
        // finishPlayback has cleared the current entity.
        if (event.playableId == currentPlayableEntity?.id) {
            finishPlayback(event.playableId, event.nextUpPlayableId)
        }
    }

    /*
    * Abstract methods to specialize playback for dependent classes
    * */
    abstract fun startPlayback(playableId: String, nextUpPlayableId: String?)

    /**
     * Implemented by the screen that hosts the player. The presenter reaches it only through the
     * nullable view, so every call is skipped when no view is attached.
     */
    interface VideoPlayerView {
        fun playVideo(mediaId: String, isForce: Boolean)
        fun playPlaylist(mediaId: String, entities: List<PlayableEntity>, isForce: Boolean)
        fun setLoading(loading: Boolean)
        fun hideContent()

        fun setPlayingState(enablePictureInPicture: Boolean)
        fun showUpNextPrompt(title: String?, onClickListener: View.OnClickListener)
        fun showCompletedHint()

        fun showReplayButton()
        fun showPlayButton()
        fun showPauseButton()

        // applyChanges compares playableId with the loaded entity's id, and currentEntity supplies
        // the next-up id and title.
        val playableId: String?
        val currentEntity: PlayableEntity?
    }
}
