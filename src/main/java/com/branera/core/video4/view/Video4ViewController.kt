/*
 * Plays the current playable either on a local ExoPlayer or on a Cast device, and switches between
 * them as cast sessions come and go. The init block builds the listeners, the data source factory
 * and both players, then picks the active player from cast-session availability; later session
 * changes go through setCurrentPlayer, which carries the position and play state across.
 * directPlay and loadAndPlay ask the presenter to load a playable. The presenter's
 * onPlayableLoaded callback then calls maybePlayVideo, which either prepares the local player with
 * a built media source or loads a queue item on the Cast device. onBackground, onForeground and
 * recycle manage the background service, the notification and the saved progress.
 */
package com.branera.core.video4.view

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import androidx.annotation.Keep
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.common.images.WebImage
import com.branera.core.model.video.PlayableEntity
import com.branera.core.video4.exo.Video4ExoPlayerView
import com.branera.core.video4.service.VideoService
import com.branera.branera.R
import app.playback.settings.AppSettings
import app.playback.host.Recyclable
import app.logging.Logger
import app.notifications.NotificationManagerProvider
import app.playback.video.status.SelectionViewCallback
import app.playback.video.status.TrackSelectionMarker
import app.cast.provider.CastContextProvider
import app.playback.video.exo.PlayerProvider
import video.playback.VideoStatTracker
import video.playback.PlayerPresenter
import app.playback.video.service.VideoServiceConsumer
import app.playback.video.service.VideoServiceListener

@Keep class Video4ViewController (
    private val exoPlayerProvider: PlayerProvider,
    var localPlayerView: Video4ExoPlayerView?,
    private val parameterManager: AppSettings,
    private val playableManager: PlayerPresenter,
    private val statusListener: SelectionViewCallback?,
    private val eventListener: Player.EventListener?,
    private val notificationListener: VideoService.VideoCallback?,
    private val logger: Logger,
    castPlayerProvider: CastContextProvider,
    initializationContext: Context,
    managerProvider: NotificationManagerProvider,
    videoServiceProvider: VideoServiceConsumer
) : Recyclable, VideoStatTracker.VideoInfo, TrackSelectionMarker {

    /**
     * Assigned in initializeListeners, which init calls first, so it is set before init hands it
     * to the cast player.
     */
    lateinit var castSessionAvailabilityListener: SessionAvailabilityListener
    /**
     * Either exoPlayer or castPlayer, and only setCurrentPlayer changes it; every playback call,
     * progress read and listener switch follows this value.
     */
    var currentPlayer: Player? = null
    /**
     * Passed to each presenter load; it routes buffering progress, the loaded playable and error
     * strings to the view.
     */
    lateinit var managerCallback: PlayerPresenter.PlayerView
    var offlineOnly = false
    /**
     * Stays null until the service consumer calls attachService, so the service calls before that
     * are skipped by the safe calls.
     */
    var videoService: VideoService? = null

    private val mainHandler: Handler
    private val mediaDataSourceFactory: DataSource.Factory
    var exoPlayer: SimpleExoPlayer? = null
    var castPlayer: CastPlayer? = null

    init {
        initializeListeners()
        mainHandler = Handler()
        val bandwidthMeter = DefaultBandwidthMeter.Builder(initializationContext).build()
        mediaDataSourceFactory = buildDataSourceFactory(initializationContext, bandwidthMeter)
        // The as? cast yields null instead of throwing when the provider returns another Player
        // type; the local branches then do nothing.
        exoPlayer = exoPlayerProvider.createPlayer(initializationContext) as? SimpleExoPlayer

        // castPlayer stays null when the provider has no cast player, and init then selects the
        // local player.
        val player = castPlayerProvider.getCastPlayer(initializationContext)
        if (player != null) {
            player.setSessionAvailabilityListener(castSessionAvailabilityListener)
            this.castPlayer = player
        }

        videoServiceProvider.registerListener(object : VideoServiceListener {
            override fun attachService(castService: VideoService) {
                videoService = castService
                videoService?.setNotificationManager(managerProvider.getNotificationManager())
            }
        })

        // Makes the first player choice; setCurrentPlayer also calls maybePlayVideo, which returns
        // early while the presenter has no current playable.
        val cp = this.castPlayer
        if (cp == null || !cp.isCastSessionAvailable) {
            doCastSessionUnavailable()
        } else {
            doCastSessionAvailable()
        }
    }

    /**
     * Wraps the playable in one Cast queue item, with the content type fixed as HLS whatever the
     * URL is. The studio field packs the playable id and the last known user uuid joined by "|",
     * so id "42" and uuid "u1" give "42|u1". A null remote URL becomes an empty content id.
     */
    private fun buildCastingMediaInfo(playable: PlayableEntity) : MediaQueueItem {
        val url = playable.remoteUrl
        val title = playable.title ?: "Skill Studio Video"
        val id = playable.id

        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title)
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "By Skill Studio")

        movieMetadata.putString(MediaMetadata.KEY_STUDIO, "$id|${parameterManager.getLastKnownUserUuid()}")

        movieMetadata.addImage(WebImage(
                Uri.parse("https://media.example/castreceiver/assets/logo.png")))
        val mediaInfo = MediaInfo.Builder(url ?: "")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/m3u8")
                .setMetadata(movieMetadata)
                .build()
        return MediaQueueItem.Builder(mediaInfo).build()
    }

    /**
     * DefaultDataSourceFactory reads local URIs itself and hands http(s) URIs to the HTTP factory,
     * with the bandwidth meter receiving transfer events from both.
     */
    private fun buildDataSourceFactory(context: Context, bandwidthMeter: DefaultBandwidthMeter): DataSource.Factory {
        return DefaultDataSourceFactory(context, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter))
    }

    private fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory("Skill Studio", bandwidthMeter)
    }

    /**
     * Prefers the local URL, lets Util.inferContentType pick the source type from the URI, and
     * throws for any other type; maybePlayVideo catches that and shows an error snackbar.
     */
    private fun buildMediaSource(playable: PlayableEntity): MediaSource {
        val url = Uri.parse(getProperUri(playable.localUrl, playable.remoteUrl))
        val type = Util.inferContentType(url)
        val mediaSource = when (type) {
            C.TYPE_SS -> {
                SsMediaSource.Factory(DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        mediaDataSourceFactory).createMediaSource(url)
            }
            C.TYPE_DASH -> {
                DashMediaSource.Factory(DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        mediaDataSourceFactory).createMediaSource(url)
            }
            C.TYPE_HLS -> {
                HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(url)
            }
            C.TYPE_OTHER -> {
                ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(url)
            }
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }

        // A non-blank subtitle URL, local first, is loaded as a single WebVTT sample and merged
        // with the video so it shows up as an extra text track.
        val subtitleUrl = getProperUri(playable.localSubtitleUrl, playable.remoteSubtitleUrl) ?: ""
        if (subtitleUrl.isNotBlank()) {
            val subtitleFormat = Format.createTextSampleFormat(null, "text/vtt", Format.NO_VALUE, null)

            val subtitleSource = SingleSampleMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(subtitleUrl), subtitleFormat, C.TIME_UNSET)
            return MergingMediaSource(mediaSource, subtitleSource)
        } else {
            return mediaSource
        }
    }

    /**
     * Builds the session metadata used for the service notification, falling back to a default
     * title when no playable is loaded.
     */
    private fun buildPlayableMetadata() : MediaMetadataCompat {
        val mediaInfo = MediaMetadataCompat.Builder()
        val playable = playableManager.getCurrentPlayable()
        val title = playable?.title ?: "Skill Studio Video"
        mediaInfo.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
        mediaInfo.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Skill Studio")
        return mediaInfo.build()
    }

    private fun doCastSessionAvailable() {
        setCurrentPlayer(castPlayer)
    }

    private fun doCastSessionUnavailable() {
        setCurrentPlayer(exoPlayer)
    }

    /**
     * A blank local value counts as absent: local "" with remote "r" gives "r", local "a" gives
     * "a", and null with null gives null.
     */
    private fun getProperUri(local: String?, remote: String?): String? {
        val localUrl = local ?: ""
        return if (localUrl.isNotBlank()) localUrl else remote
    }

    private fun initializeListeners() {
        castSessionAvailabilityListener = object : SessionAvailabilityListener {
            override fun onCastSessionAvailable() {
                doCastSessionAvailable()
            }

            override fun onCastSessionUnavailable() {
                doCastSessionUnavailable()
            }
        }

        managerCallback = object : PlayerPresenter.PlayerView {
            // Shows the presenter's load progress as the buffering percentage.
            override fun setProgress(percentage: Float) {
                localPlayerView?.updateBufferingPercentage(percentage)
            }

            // Marks buffering complete and resumes from the playable's saved videoProgress, or
            // from 0 when there is none.
            override fun onPlayableLoaded(playable: PlayableEntity?) {
                localPlayerView?.updateBufferingPercentage(100f)
                maybePlayVideo(playable, (playable?.videoProgress ?: 0).toLong())
            }

            override fun showError(stringId: Int) {
                localPlayerView?.showSnackbar(stringId)
            }

        }
    }

    /**
     * Does nothing for a null playable or a null id. Otherwise it sets the title, offers a
     * subtitle-disable option when either subtitle URL is non-blank, and starts playback on the
     * active player.
     */
    private fun maybePlayVideo(playable: PlayableEntity?, position: Long) {
        if (playable == null) return

        val playableId = playable.id ?: return
        statusListener?.setTitle(playableId)

        val hasSubtitles = !playable.localSubtitleUrl.isNullOrBlank() || !playable.remoteSubtitleUrl.isNullOrBlank()
        statusListener?.setShowDisableOption(hasSubtitles)

        try {
            // The seek comes before prepare, and prepare gets resetPosition false and resetState
            // true, so the new source starts at the seeked position.
            if (currentPlayer == exoPlayer) {
                exoPlayer?.seekTo(position)
                exoPlayer?.prepare(buildMediaSource(playable), false, true)
                localPlayerView?.forceShowBuffering = false
            } else if (playableId == parameterManager.getCastCurrentItemId() && castPlayer?.playbackState != Player.STATE_IDLE) {
                // The item is already loaded on the cast device
                localPlayerView?.forceShowBuffering = false
            } else {
                // Stores the id first so a later switch or reload can tell that the device already
                // has this item.
                parameterManager.setCastCurrentItemId(playableId)
                castPlayer?.loadItem(buildCastingMediaInfo(playable), position)
                localPlayerView?.forceShowBuffering = false
            }

            videoService?.updateMetadata(buildPlayableMetadata())
        } catch (t: Throwable) {
            logger.logError("Video4ViewController", t, Log.getStackTraceString(t))
            localPlayerView?.showSnackbar(R.string.video_problem_loading)
        }
    }

    /**
     * Saves the position in ms only between 30 s in and 10 s before the end, and 0 otherwise. With
     * duration 600000, position 45000 saves 45000, while 20000 or 595000 save 0. An unknown
     * duration of 0 always saves 0, and a blank id saves nothing.
     */
    private fun maybeSaveCurrentVideoProgress() {
        val videoId = playableManager.getCurrentPlayable()?.id ?: ""

        val currentLocation = currentPlayer?.currentPosition ?: 0L
        // Progress near the start or the end of the video is saved as 0
        val videoProgress = if (currentLocation > 30000 && currentLocation < (playableManager.getCurrentPlayable()?.duration ?: 0L) - 10000) {
            currentLocation
        } else {
            0L
        }
        if (videoId.isNotBlank()) {
            playableManager.saveVideoProgress(videoId, videoProgress)
        }
    }

    /**
     * The var currentPlayer already generates a JVM setter named setCurrentPlayer, so this method
     * needs another JVM name.
     */
    @JvmName("switchToPlayer")
    private fun setCurrentPlayer(player: Player?) {
        // Switching to the same player would otherwise stop and reload it.
        if (player == currentPlayer) {
            return
        }

        // Play state and position are read from the outgoing player before it is stopped.
        val isPlaying = currentPlayer?.playWhenReady ?: false

        val currentPosition = currentPlayer?.currentPosition ?: 0L

        val currentViewIsExo = player == exoPlayer

        // The event listener comes off the outgoing player before stop, so that player's stop is
        // not reported, and it is attached to the new player only after the reload below.
        eventListener?.let {
            if (currentViewIsExo) {
                castPlayer?.removeListener(it)
            } else {
                exoPlayer?.removeListener(it)
            }
        }
        currentPlayer?.stop()

        this.currentPlayer = player

        localPlayerView?.bindPlayer(currentPlayer)

        val startingPoint = currentPosition
        // Reloads the current playable at the captured position on the new player and then
        // restores the old play state.
        maybePlayVideo(playableManager.getCurrentPlayable(), startingPoint)
        currentPlayer?.playWhenReady = isPlaying
        localPlayerView?.refreshControllerVisibility()

        eventListener?.let {
            if (currentViewIsExo) {
                exoPlayer?.addListener(it)
            } else {
                castPlayer?.addListener(it)
            }
        }
    }

    /**
     * Shows buffering until maybePlayVideo clears it, and applies playWhenReady to whichever
     * player the view holds now, before loading starts.
     */
    fun directPlay(playable: PlayableEntity?, playWhenReady: Boolean, offlineOnly: Boolean = false) {
        localPlayerView?.forceShowBuffering = true
        this.offlineOnly = offlineOnly
        localPlayerView?.player?.playWhenReady = playWhenReady
        playableManager.loadPlayable(playable, managerCallback)
    }

    /**
     * The current playable counts as offline when it has a non-blank local URL.
     */
    override val offline: Boolean get() {
        val localUrl = playableManager.getCurrentPlayable()?.localUrl
        return !localUrl.isNullOrBlank()
    }

    /**
     * Only the local subtitle URL counts here, unlike maybePlayVideo, which checks both URLs.
     */
    fun getSubtitlesAvailable(): Boolean {
        val subtitles = playableManager.getCurrentPlayable()?.localSubtitleUrl
        return !subtitles.isNullOrBlank()
    }

    override val videoId: String get() {
        return playableManager.getCurrentPlayable()?.id ?: ""
    }

    fun isCasting() : Boolean {
        return currentPlayer == (castPlayer ?: false)
    }

    /**
     * Progress is saved before the new load starts, because maybeSaveCurrentVideoProgress reads
     * the presenter's current playable and position.
     */
    fun loadAndPlay(playableId: String, playWhenReady: Boolean, offlineOnly: Boolean, forcePlayFromBeginning: Boolean) {
        localPlayerView?.forceShowBuffering = true
        this.offlineOnly = offlineOnly
        localPlayerView?.player?.playWhenReady = playWhenReady

        maybeSaveCurrentVideoProgress()
        playableManager.startLoadingPlayable(playableId, offlineOnly, managerCallback, forcePlayFromBeginning)
    }

    /**
     * While casting, only the local player is paused. Otherwise, if the screen-off setting is on,
     * the local player goes to the service in picture-in-picture mode, and a stop from the
     * notification fully recycles this controller.
     */
    fun onBackground() {
        if (isCasting()) {
            exoPlayer?.playWhenReady = false
        } else {
            if (parameterManager.isPlayVideoWithScreenOff) {
                localPlayerView?.isPictureInPicture = true
                videoService?.startPlayback(exoPlayer, object : VideoService.VideoCallback {
                    override fun onStopped() {
                        notificationListener?.onStopped()
                        recycle(true)
                    }

                }, buildPlayableMetadata(), null)
            } else {
                exoPlayer?.playWhenReady = false
            }
        }
    }

    /**
     * Leaves picture-in-picture and removes the background notification.
     */
    fun onForeground() {
        localPlayerView?.isPictureInPicture = false
        videoService?.removeNotification()
    }

    /**
     * Every call releases the local player and removes the event listener from both players. A
     * finishing call also releases the provider, clears the stored cast item id when the cast
     * player is paused and has no session, and removes the notification. Last, it saves progress,
     * recycles the presenter and detaches the session listener, so later session changes no longer
     * switch players.
     */
    override fun recycle(isFinishing: Boolean) {
        exoPlayer?.playWhenReady = false
        exoPlayer?.release()

        eventListener?.let {
            exoPlayer?.removeListener(it)
            castPlayer?.removeListener(it)
        }

        if (isFinishing) {
            exoPlayerProvider.release()
            castPlayer?.let {
                if (!it.playWhenReady) {
                    castPlayer?.let {
                        if (!it.isCastSessionAvailable) {
                            parameterManager.setCastCurrentItemId("")
                        }
                    }
                }
            }
            videoService?.removeNotification()
        }

        maybeSaveCurrentVideoProgress()
        playableManager.recycle(isFinishing)
        castPlayer?.setSessionAvailabilityListener(null)
    }
}

/** The current playable, read through the presenter's property. */
private fun PlayerPresenter.getCurrentPlayable(): PlayableEntity? = currentPlayable
