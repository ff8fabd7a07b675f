/*
 * Hosts a video player that inflates its own layout, reads a resize mode from XML attributes, and
 * passes play, pause, seek and load calls to the player view or a controller. The controller and
 * an optional stats tracker come from a view-scoped Kodein container that is only resolved on
 * first use, after init has inflated the layout. Loading resets the stats tracker before playback
 * starts, and recycling hands cleanup to the controller and then detaches the tracker's view.
 */
package com.branera.core.video4.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.branera.branera.R
import app.playback.host.Recyclable
import app.logging.Logger
import app.notifications.NotificationManagerProvider
import video.playback.PlayableEntityModel as PlaybackRequest
import video.playback.VideoStatTracker as PlayerStatsController
import app.playback.video.service.VideoServiceConsumer
import app.transcript.ui.ProgressListener
import app.playback.video.status.SelectionViewCallback
import app.playback.video.status.TrackSelectionMarker
import app.playback.settings.AppSettings
import com.branera.core.video4.exo.Video4ExoPlayerView
import com.branera.core.video4.service.VideoService
import com.google.android.exoplayer2.Player
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.instanceOrNull
import org.kodein.di.generic.provider

class Video4View(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : LinearLayout(context, attrs, defStyleAttr), Recyclable, KodeinAware, ProgressListener {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val parentKodein by closestKodein()

    // View-scoped container extending the closest parent container
    override val kodein = Kodein.lazy {
        extend(parentKodein)

        // Bound with a provider, so each lookup would build a new controller; the view reads it
        // once through the delegated property below. The player view is found by id, so the layout
        // must already be inflated when this runs.
        bind<Video4ViewController>() with provider {
            Video4ViewController(
                instance(), findViewById(R.id.content_video4_view_video), instance<AppSettings>(),
                instance(), instanceOrNull<SelectionViewCallback>(), instanceOrNull<Player.EventListener>(),
                instanceOrNull<VideoService.VideoCallback>(), instance<Logger>(), instance(), this@Video4View.context,
                instance<NotificationManagerProvider>(), instance<VideoServiceConsumer>()
            )
        }

        // Returns the view's own controller instead of building another one through the provider
        // above, so both bindings share one instance.
        bind<TrackSelectionMarker>() with provider {
            controller
        }
    }

    private val controller: Video4ViewController by instance()

    /**
     * Null when no tracker is bound in the parent container, and every use below is null-safe.
     */
    private val statsController: PlayerStatsController? by instanceOrNull()

    val currentPlayableId: String?
        get() = controller.videoId

    init {
        applyAttributes(context, attrs)
    }

    /**
     * Passes progress straight to ExoPlayer's seekTo as milliseconds, and does nothing if the
     * player view or its player is missing.
     */
    override fun onProgressChanged(progress: Long) {
        findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video)?.player?.seekTo(progress)
    }

    fun play() {
        findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video)?.forceHideController = false
        findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video)?.player?.setPlayWhenReady(true)
    }

    // While casting, local playback is only paused when forced
    fun pause(force: Boolean = false) {
        // Example: while casting with force false, both steps are skipped; with force true,
        // playback pauses and the controller is also force-hidden.
        if (!isCasting2() || force) {
            findViewById<Video4ExoPlayerView>(
                R.id.content_video4_view_video
            )?.forceHideController = force
            findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video)?.player?.setPlayWhenReady(false)
        }
    }

    fun showController() {
        findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video)?.forceHideController = false
    }

    fun setControllerHidden(isHidden: Boolean) {
        findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video)?.setControllerEnabled(
            !isHidden
        )
    }

    /**
     * The controller recycles first, then the tracker's reference to the view is cleared.
     */
    override fun recycle(isFinishing: Boolean) {
        controller.recycle(isFinishing)
        statsController?.view = null
    }

    fun playDirect(url: String?, isLocal: Boolean) {
        findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video)?.forceHideController = false
        // Direct play resets the tracker with null instead of the controller, and the request
        // carries the fixed id "-1" instead of a playable id.
        statsController?.reset(null)
        controller.directPlay(PlaybackRequest(url, id = "-1"), isLocal)
    }

    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // Inflates before reading attributes, so the player view exists even when attrs is null.
        inflate(context, R.layout.content_video4_view, this)

        if (attrs != null) {
            val array = context.theme.obtainStyledAttributes(
                attrs, R.styleable.Video4View, 0, 0
            )
            try {
                findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video)?.resizeMode = array.getInt(
                        R.styleable.Video4View_resizeMode, 0
                    )
            } finally {
                // The typed array is released even if reading fails, and the resize mode falls
                // back to 0 when unset.
                array.recycle()
            }
        }
    }

    fun loadAndPlay2(
        playableId: String,
        startPaused: Boolean,
        muteVideo: Boolean,
        enableControls: Boolean
    ) {
        findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video)?.forceHideController = false
        // Unlike playDirect, the tracker is reset with the controller and before the load begins.
        statsController?.reset(controller)
        controller.loadAndPlay(playableId, startPaused, muteVideo, enableControls)
    }

    /**
     * Reading the controller here builds it on first access if it has not been built yet.
     */
    fun isCasting2(): Boolean = controller.isCasting()

    fun onAppForeground() = controller.onForeground()

    fun onAppBackground() = controller.onBackground()
}
