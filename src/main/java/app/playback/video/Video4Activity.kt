package app.playback.video

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import app.base.activity.BaseActivity
import app.events.bus.EventPublisher
import app.event.ProgressEvent
import app.playback.video.exo.TrackSelectorProvider
import app.playback.video.status.PositionRangeListener
import app.playback.video.status.Refreshable
import app.playback.video.status.SelectionViewCallback
import app.playback.video.status.TrackSelectionSource
import app.playback.video.status.TrackStateListener
import app.playlist.ui.PlaylistController
import app.trackselection.TrackSelectionController
import app.trackselection.dialog.TrackSelectionDialog
import app.video.subtitles.VideoSubtitleTable
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.branera.core.video4.transcripts.view.TranscriptsView
import com.branera.branera.R
import com.branera.core.model.video.PlayableEntity
import com.branera.core.video4.next.Video4NextUpView
import com.branera.core.video4.view.Video4View
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

/**
 * Screen that plays one video of a playlist in a [Video4View], lists the playlist below it and
 * offers the next video when one ends. Subclasses bind the [VideoPlayerPresenter] that drives it
 * through [getKodeinModule]; the intent carries OFFLINE_ONLY, PLAYABLE_ID and VIDEO_SEEK_POSITION.
 */
abstract class Video4Activity : BaseActivity(), VideoPlayerPresenter.VideoPlayerView {

    /** The module that binds this screen's [VideoPlayerPresenter]. */
    abstract fun getKodeinModule(): Kodein.Module

    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(getKodeinModule())
        // The player views ask for these parts of the presenter; all of them are the one presenter
        // this screen holds.
        bind<TrackSelectionSource>() with provider { presenter }
        bind<TrackStateListener>() with provider { presenter }
        bind<SelectionViewCallback>() with provider { presenter }
        // The player's own parts ask for these: the end of a video, the transcript, the quality
        // menu and the full-screen toggle.
        bind<Player.EventListener>() with provider { playerListener }
        bind<PositionRangeListener>() with provider { transcripts }
        bind<Refreshable>() with provider { qualityMenu }
        bind<TrackSelectionController>() with provider { fullScreen }
    }

    protected val presenter: VideoPlayerPresenter by instance()
    private val subtitleTable: VideoSubtitleTable by instance()
    private val eventPublisher: EventPublisher by instance()
    private val trackSelectorProvider: TrackSelectorProvider by instance()

    /** Only downloaded videos are played when set. */
    val offlineOnly: Boolean
        get() = intent?.getBooleanExtra(OFFLINE_ONLY, false) ?: false

    private val playlistController = PlaylistController()

    private val videoView: Video4View?
        get() = findViewById(R.id.activity_play_video4_view)

    private val nextUpView: Video4NextUpView?
        get() = findViewById(R.id.activity_play_video4_next_up)

    private val transcriptsView: TranscriptsView?
        get() = findViewById(R.id.activity_play_video4_transcripts)

    /** At the end of a video the presenter marks it complete, then offers the next one. */
    private val playerListener = object : Player.EventListener {
        override fun onPlaybackStateChanged(state: Int) {
            if (state == Player.STATE_ENDED) presenter.applyChanges()
        }
    }

    /**
     * The transcript under the player: its cues (stored when the stream URL was fetched) follow
     * the playing position; the transcripts button shows or hides it.
     */
    private val transcripts = object : PositionRangeListener {
        override fun setTimeRange(currentWindowTimeBarOffset: Long, durationUs: Long) {
            val view = transcriptsView ?: return
            // The player has its media once it knows the duration: the cues are stored by then.
            if (durationUs > 0) view.loadSubtitles(playableId)
            eventPublisher.post(ProgressEvent(currentWindowTimeBarOffset / 1000.0))
        }

        override fun isAdaptive(): Boolean = transcriptsView?.visibility == View.VISIBLE

        override fun isMultiple(): Boolean {
            val view = transcriptsView ?: return false
            view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            return view.visibility == View.VISIBLE
        }

        override fun isDisabledOption(): Boolean = subtitleTable.getSubtitles(playableId).isNotEmpty()
    }

    /** The quality menu: the video tracks of the stream. */
    private val qualityMenu = object : Refreshable {
        override fun refresh() {
            TrackSelectionDialog.newInstance(
                trackSelectorProvider.getTrackSelector(), { }, null, this@Video4Activity, C.TRACK_TYPE_VIDEO
            )?.show(supportFragmentManager, "quality")
        }
    }

    /** Full screen is landscape; the mark-complete button shows in portrait only. */
    private val fullScreen = object : TrackSelectionController {
        override fun hasChanges(): Boolean = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

        override fun resetSelection() {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        override fun dismissDialog() {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_play_video4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter reads the click listener when it is built, so the listener is set first.
        playlistController.setItemOnClick(object : ItemClickListener<PlayableEntity> {
            override fun itemClicked(body: PlayableEntity?, viewHolder: EntityViewHolder<PlayableEntity>) {
                presenter.load(body?.id)
            }
        })
        findViewById<RecyclerView>(R.id.activity_play_video4_recyclerview)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = playlistController.createAdapter(PlaylistController.Orientation.PORTRAIT)
        }

        transcriptsView?.seekListener = videoView
        presenter.registerScreenReceiver(this)
        // A seek position of 0 means the intent asked to start from the beginning.
        val playFromBeginning = (intent?.getIntExtra(VIDEO_SEEK_POSITION, 0) ?: 0) == 0
        presenter.load(intent?.getStringExtra(PLAYABLE_ID), playFromBeginning)
    }

    override fun onResume() {
        super.onResume()
        videoView?.onAppForeground()
    }

    override fun onPause() {
        super.onPause()
        videoView?.onAppBackground()
    }

    override fun onDestroy() {
        presenter.unregisterScreenReceiver(true, this)
        transcriptsView?.releaseResources(true)
        videoView?.recycle(isFinishing)
        super.onDestroy()
    }

    /*
    * VideoPlayerPresenter.VideoPlayerView implementation
    * */

    override fun playVideo(mediaId: String, isForce: Boolean) {
        nextUpView?.visibility = View.GONE
        videoView?.visibility = View.VISIBLE
        playlistController.setSelectedItemId(mediaId)
        videoView?.loadAndPlay2(mediaId, true, offlineOnly, isForce)
    }

    override fun playPlaylist(mediaId: String, entities: List<PlayableEntity>, isForce: Boolean) {
        playlistController.setItems(entities, mediaId)
        playVideo(mediaId, isForce)
    }

    override fun setLoading(loading: Boolean) {
        findViewById<View>(R.id.activity_play_video4_container)?.alpha = if (loading) 0.5f else 1f
    }

    override fun hideContent() {
        videoView?.pause(true)
    }

    override fun setPlayingState(enablePictureInPicture: Boolean) {
        // Playback goes on with the screen off; the view hands it to the service in the background.
        if (!enablePictureInPicture) {
            videoView?.play()
        }
    }

    override fun showUpNextPrompt(title: String?, onClickListener: View.OnClickListener) {
        nextUpView?.showNextUp(title ?: "", onClickListener, View.OnClickListener { })
    }

    override fun showCompletedHint() {
        videoView?.showController()
    }

    override fun showReplayButton() {
        videoView?.pause(true)
    }

    // The presenter calls these two from setShowDisableOption(hasSubtitles): they tell whether the
    // video has subtitles to turn off, which the controller's own subtitle button shows. They must
    // not pause or play: a video without subtitles was paused at its start.
    override fun showPlayButton() {
    }

    override fun showPauseButton() {
    }

    override val playableId: String?
        get() = videoView?.currentPlayableId

    /** The entity after the one playing, which the presenter offers as the next video. */
    override val currentEntity: PlayableEntity?
        get() = playlistController.getNextItem()

    companion object {
        const val OFFLINE_ONLY = "OFFLINE_ONLY"
        const val PLAYABLE_ID = "PLAYABLE_ID"
        const val VIDEO_SEEK_POSITION = "VIDEO_SEEK_POSITION"
    }
}
