package app.playback.video

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import app.base.activity.BaseActivity
import app.playback.video.status.SelectionViewCallback
import app.playback.video.status.TrackSelectionSource
import app.playback.video.status.TrackStateListener
import app.playlist.ui.PlaylistController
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
    }

    protected val presenter: VideoPlayerPresenter by instance()

    /** Only downloaded videos are played when set. */
    val offlineOnly: Boolean
        get() = intent?.getBooleanExtra(OFFLINE_ONLY, false) ?: false

    private val playlistController = PlaylistController()

    private val videoView: Video4View?
        get() = findViewById(R.id.activity_play_video4_view)

    private val nextUpView: Video4NextUpView?
        get() = findViewById(R.id.activity_play_video4_next_up)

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

    override fun showPlayButton() {
        videoView?.pause()
    }

    override fun showPauseButton() {
        videoView?.play()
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
