/*
 * Builds a custom playback control bar over an ExoPlayer Player. It inflates its layout and sends
 * the button clicks, time-bar scrubs and player events through one inner ComponentListener. That
 * listener turns them into seeks, play/pause, speed, subtitle, quality, transcript and completion
 * actions, using the control dispatcher and optional Kodein-injected collaborators. setPlayer
 * attaches the listener and calls updateAll, whose update methods read the player's timeline into
 * a shared scratch window and push the values into the views. Visibility is driven by
 * showController, scheduleHide and hideController through hideAtMs and a posted hide Runnable, and
 * updateProgress re-posts itself while playback is active.
 */
package com.branera.core.video4.exo

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import com.google.android.exoplayer2.ExoPlaybackException
import com.branera.branera.R
import com.branera.core.cast.ColorableMediaRouteButton
import app.data.manager.ParameterManager
import com.branera.core.model.VideoPlaybackRate
import com.branera.core.ui.AsyncWebLoadImageView
import app.playback.video.status.TrackStateListener as Video4CompletionProvider
import app.playback.video.status.Refreshable as Video4QualityProvider
import app.playback.video.status.TrackSelectionSource as Video4TitleProvider
import app.playback.video.status.PositionRangeListener as Video4TranscriptsListener
import app.trackselection.TrackSelectionController as Video4ExoPlayerListener
import app.playback.video.exo.TrackSelectorProvider
import video.playback.VideoStatTracker as Video4StatsController
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.gms.cast.framework.CastButtonFactory
import java.util.Formatter
import java.util.Locale
import kotlin.math.max
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import org.kodein.di.generic.instanceOrNull

class Video4ExoPlayerController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), KodeinAware {

    companion object {

        /**
         * Runs once, when the companion is first initialized, so every controller instance shares
         * a single module registration.
         */
        init {
            ExoPlayerLibraryInfo.registerModule("goog.exo.ui")
        }

        /**
         * Previous restarts toward the prior window only while player.currentPosition is at or below this;
         * past it, seekToPreviousWindow checks the window flags first.
         */
        const val MAX_POSITION_FOR_SEEK_TO_PREVIOUS = 3000L

        /**
         * isMultiWindowSupported refuses the multi-window bar above this count, so longer
         * timelines show only the current window.
         */
        const val MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR = 100

        /**
         * Default seek steps for rewind and fastForward. Styled attributes can override them in
         * init, and a value of 0 or less disables both the button and the action.
         */
        const val DEFAULT_REWIND_MS = 10000
        const val DEFAULT_FAST_FORWARD_MS = 30000

        /**
         * setPlayer resets showTimeoutMs to this value for every player that is not a CastPlayer.
         */
        const val DEFAULT_SHOW_TIMEOUT_MS = 5000

        /**
         * Fallback passed to readRepeatToggleModes when the attribute is absent.
         */
        const val DEFAULT_REPEAT_TOGGLE_MODES = 0
    }

    private val parentKodein by closestKodein()

    /**
     * Child container that inherits every binding of the nearest ancestor Kodein. It is lazy, so
     * the context lookup waits until the first injected field is read.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
    }

    /**
     * Required binding: reading it fails when nothing is bound. The optional instanceOrNull fields
     * below yield null instead, and their update methods turn that into hidden or dimmed buttons.
     */
    private val parameterManager: ParameterManager by instance()
    private val titleProvider: Video4TitleProvider? by instanceOrNull()
    private val completionProvider: Video4CompletionProvider? by instanceOrNull()
    private val controllerCallback: Video4ExoPlayerListener? by instanceOrNull()
    private val statsController: Video4StatsController? by instanceOrNull()
    private val qualityProvider: Video4QualityProvider? by instanceOrNull()
    private val transcriptsListener: Video4TranscriptsListener? by instanceOrNull()
    private val trackSelectorProvider: TrackSelectorProvider? by instanceOrNull()

    /**
     * Value shown on the speed button. updateButtons reloads it from parameterManager, and
     * cyclePlaybackSpeed advances it and writes it back.
     */
    private var currentPlaybackRate: VideoPlaybackRate = VideoPlaybackRate.NORMAL

    /**
     * Kept as fields so removeCallbacks cancels exactly the instance that was posted.
     */
    private val updateProgressAction = Runnable { updateProgress() }
    private val hideAction = Runnable { hideController() }

    private var visibilityListener: PlayerControlView.VisibilityListener? = null
    private var player: Player? = null
    private var controlDispatcher: ControlDispatcher? = null
    private var rewindMs = DEFAULT_REWIND_MS
    private var fastForwardMs = DEFAULT_FAST_FORWARD_MS
    /**
     * Auto-hide delay in ms. Zero or less makes scheduleHide clear hideAtMs and post nothing.
     */
    private var showTimeoutMs: Int = 0
    private var repeatToggleModes: Int = 0
    /**
     * Requested setting only. multiWindowTimeBar is the effective flag, and it stays false unless
     * isMultiWindowSupported also agrees.
     */
    private var showMultiWindowTimeBar: Boolean = false

    private val period: Timeline.Period
    /**
     * Scratch object handed to every timeline.getWindow call here; read its fields right after that call,
     * never across calls.
     */
    private val window: Timeline.Window
    /**
     * Every Util.getStringForTime call shares these; the Formatter writes into formatBuilder.
     */
    private val formatBuilder: StringBuilder
    private val formatter: Formatter

    /**
     * One instance serves the time bar, the buttons and the player. setPlayer removes and adds
     * this same object, so replacing it while a player holds it would leave the old one
     * registered.
     */
    internal var componentListener: ComponentListener
    private var durationView: TextView? = null
    private var positionView: TextView? = null
    private var timeBar: TimeBar? = null
    private var playPauseRoot: View? = null
    internal var playButton: View? = null
    internal var pauseButton: View? = null
    internal var playbackSpeedButton: TextView? = null

    private var markCompleteButtonFlipper: ViewFlipper? = null
    private var titleRoot: View? = null
    private var iconView: AsyncWebLoadImageView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null

    private var controlsRoot: View? = null
    internal var markCompleteButton: ImageButton? = null
    internal var rewindButton: View? = null
    private var rewindSelectable: View? = null
    private var fastForwardSelectable: View? = null
    internal var fastForwardButton: View? = null
    private var landscapeEnterExitButton: ImageView? = null
    internal var qualityButton: View? = null
    internal var closedCaptionButton: View? = null
    internal var transcriptsButton: View? = null

    /**
     * True between onScrubStart and onScrubStop. While it is set, updateProgress leaves
     * positionView to onScrubMove.
     */
    private var scrubbing: Boolean = false
    /**
     * When true, seekInTimeline and updateProgress treat all windows as one bar. Only
     * updateMultiWindowTimeBar sets it.
     */
    private var multiWindowTimeBar: Boolean = false
    /**
     * Mirrors the attach state. updateButtons and updatePlayPauseButtons return early while it is
     * false, and scheduleHide only posts while it is true.
     */
    private var attachedToWindow: Boolean = false
    /**
     * Uptime millis at which to hide, or C.TIME_UNSET when no hide is pending. It
     * survives detach so onAttachedToWindow can replay it.
     */
    private var hideAtMs: Long = C.TIME_UNSET

    init {
        // Defaults are set before the attributes are read, so each getInt falls back to them.
        showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS
        repeatToggleModes = DEFAULT_REPEAT_TOGGLE_MODES
        period = Timeline.Period()
        window = Timeline.Window()

        var playbackAttrs: TypedArray? = null
        // A view built in code with no attrs keeps every default.
        if (attrs != null) {
            playbackAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.PlayerControlView, 0, 0)
            try {
                rewindMs = playbackAttrs.getInt(R.styleable.PlayerControlView_rewind_increment, rewindMs)
                fastForwardMs = playbackAttrs.getInt(R.styleable.PlayerControlView_fastforward_increment, fastForwardMs)
                showTimeoutMs = playbackAttrs.getInt(R.styleable.PlayerControlView_show_timeout, showTimeoutMs)
                repeatToggleModes = readRepeatToggleModes(playbackAttrs, repeatToggleModes)
            } finally {
                // Recycled in finally, so the TypedArray is released even when a read throws.
                playbackAttrs.recycle()
            }
        }
        formatBuilder = StringBuilder()
        // The Formatter takes the default locale at construction time, and every time string uses
        // that locale afterwards.
        formatter = Formatter(formatBuilder, Locale.getDefault())

        val controllerLayoutId = R.layout.content_video4_exoplayer_controller
        // Inflates with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the findViewById calls below can find them. Any lookup may return null,
        // and later uses check for it.
        LayoutInflater.from(context).inflate(controllerLayoutId, this, true)
        // The view group takes focus only when no child button wants it, which lets
        // requestInitialFocus land on play or pause.
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        componentListener = ComponentListener()
        controlDispatcher = DefaultControlDispatcher()
        durationView = findViewById(R.id.content_video4_exoplayer_controller_duration)
        positionView = findViewById(R.id.content_video4_exoplayer_controller_position)
        val timeBarView = findViewById<View>(R.id.content_video4_exoplayer_controller_progress)
        timeBar = timeBarView as TimeBar?
        timeBar?.addListener(componentListener)
        playPauseRoot = findViewById(R.id.content_video4_exoplayer_controller_play_pause_root)
        playButton = findViewById(R.id.content_video4_exoplayer_controller_play)
        playButton?.setOnClickListener(componentListener)
        pauseButton = findViewById(R.id.content_video4_exoplayer_controller_pause)
        pauseButton?.setOnClickListener(componentListener)
        playbackSpeedButton = findViewById(R.id.content_video4_exoplayer_controller_speed)
        playbackSpeedButton?.setOnClickListener(componentListener)
        markCompleteButtonFlipper = findViewById(R.id.content_video4_exoplayer_controller_finish_flipper)
        // The fade-out lasts 250 ms, while the fade-in waits 200 ms before its own 250 ms. The
        // outgoing child has therefore mostly faded before the incoming one appears.
        val flipper = markCompleteButtonFlipper
        if (flipper != null) {
            val fadeInAnimation = AlphaAnimation(0f, 1f)
            fadeInAnimation.interpolator = DecelerateInterpolator()
            fadeInAnimation.startOffset = 200
            fadeInAnimation.duration = 250
            val fadeOutAnimation = AlphaAnimation(1f, 0f)
            fadeOutAnimation.interpolator = AccelerateInterpolator()
            fadeOutAnimation.duration = 250
            flipper.inAnimation = fadeInAnimation
            flipper.outAnimation = fadeOutAnimation
        }
        titleRoot = findViewById(R.id.content_video4_exoplayer_controller_title_root)
        iconView = findViewById(R.id.content_video4_exoplayer_controller_icon)
        titleView = findViewById(R.id.content_video4_exoplayer_controller_title)
        subtitleView = findViewById(R.id.content_video4_exoplayer_controller_subtitle)

        controlsRoot = findViewById(R.id.content_video4_exoplayer_controller_controls_root)
        markCompleteButton = findViewById(R.id.content_video4_exoplayer_controller_finish_button)
        markCompleteButton?.setOnClickListener(componentListener)

        rewindButton = findViewById(R.id.content_video4_exoplayer_controller_rew)
        rewindButton?.setOnClickListener(componentListener)
        rewindSelectable = findViewById(R.id.content_video4_exoplayer_controller_rew_selectable)
        fastForwardSelectable = findViewById(R.id.content_video4_exoplayer_controller_ffwd_selectable)
        fastForwardButton = findViewById(R.id.content_video4_exoplayer_controller_ffwd)
        fastForwardButton?.setOnClickListener(componentListener)
        landscapeEnterExitButton = findViewById(R.id.content_video4_exoplayer_controller_fullscreen)
        landscapeEnterExitButton?.setOnClickListener(componentListener)

        qualityButton = findViewById(R.id.content_video4_exoplayer_controller_quality)
        qualityButton?.setOnClickListener(componentListener)
        closedCaptionButton = findViewById(R.id.content_video4_exoplayer_controller_subtitle_enable)
        closedCaptionButton?.setOnClickListener(componentListener)
        transcriptsButton = findViewById(R.id.content_video4_exoplayer_controller_transcripts)
        transcriptsButton?.setOnClickListener(componentListener)

        // The cast route button is tinted white and wired through CastButtonFactory. Its clicks do
        // not pass through componentListener.
        val mediaRouteButton = findViewById<ColorableMediaRouteButton>(R.id.content_video4_exoplayer_controller_mediaroute_button)
        mediaRouteButton?.let {
            it.setIconColor(Color.WHITE)
            CastButtonFactory.setUpMediaRouteButton(context, it)
        }
    }

    /**
     * Reads INVISIBLE when the play/pause root is absent, and setting the property then does
     * nothing.
     */
    var playPauseVisibility: Int
        get() = playPauseRoot?.visibility ?: View.INVISIBLE
        set(value) {
            playPauseRoot?.visibility = value
        }

    /**
     * Reports the seek to the stats tracker, with the pre-seek position, before dispatching. When
     * the dispatcher is absent or returns false, progress is refreshed at once so the views
     * re-read the player. positionMs may be C.TIME_UNSET, which asks for the window's default
     * position. Every caller here holds a non-null player, so player!! does not throw on those
     * paths.
     */
    fun seekToWindow(windowIndex: Int, positionMs: Long) {
        statsController?.onSeekPosition(player?.currentPosition, positionMs)
        val dispatchAccepted = controlDispatcher?.dispatchSeekTo(player!!, windowIndex, positionMs) ?: false
        if (!dispatchAccepted) {
            updateProgress()
        }
    }

    /**
     * Keeps the current window and changes only the offset. Does nothing without a player.
     */
    fun seekWithinWindow(positionMs: Long) {
        player?.let { player ->
            seekToWindow(player.currentWindowIndex, positionMs)
        }
    }

    /**
     * Maps a time-bar position to a window and an offset. With the multi-window bar it subtracts
     * each window's timeline.getWindow(...).getDurationMs(). With values 5000 and 7000: position 8000 gives window 1
     * at 3000. Position 20000 clamps to window 1 at 7000.
     */
    fun seekInTimeline(positionMs: Long) {
        player?.let { player ->
            val timeline = player.currentTimeline
            if (timeline != null) {
                var windowIndex: Int
                var remainingPositionMs = positionMs
                // An empty timeline falls through to the current window, so the loop never indexes
                // an empty timeline.
                if (multiWindowTimeBar && !timeline.isEmpty) {
                    val windowCount = timeline.windowCount
                    windowIndex = 0
                    while (true) {
                        // Fills the shared scratch window, and its duration is read immediately.
                        val duration = timeline.getWindow(windowIndex, window).durationMs
                        if (remainingPositionMs < duration) {
                            break
                        } else if (windowIndex == windowCount - 1) {
                            remainingPositionMs = duration
                            break
                        }
                        remainingPositionMs -= duration
                        windowIndex++
                    }
                } else {
                    // With the single-window bar, the position is already relative to the current
                    // window.
                    windowIndex = player.currentWindowIndex
                }
                seekToWindow(windowIndex, remainingPositionMs)
            }
        }
    }

    /**
     * Sets the pressed state now and posts a ResetPressedRunnable to clear it 100 ms later.
     * Repeated calls each post their own reset, and none is cancelled.
     */
    fun flashPressed(selectable: View?) {
        selectable?.let { target ->
            target.isPressed = true
            postDelayed(ResetPressedRunnable(target), 100)
        }
    }

    /**
     * Always makes the view VISIBLE, even when disabling it. A disabled button is dimmed to 0.3
     * alpha rather than hidden.
     */
    fun updateButtonState(enableFullAlpha: Boolean, button: View?) {
        button?.let { target ->
            target.isEnabled = enableFullAlpha
            setViewAlpha(target, if (enableFullAlpha) 1.0f else 0.3f)
            target.visibility = View.VISIBLE
        }
    }

    /**
     * View.alpha needs API 11, as the annotation records.
     */
    @TargetApi(11)
    fun setViewAlpha(view: View, alpha: Float) {
        view.alpha = alpha
    }

    /**
     * Shows the bar and restarts the timeout. makeVisible alone leaves any pending hide untouched.
     */
    fun showController() {
        makeVisible()
        scheduleHide()
    }

    /**
     * Acts only on the hidden-to-visible change, so the listener, the refresh and the focus
     * request do not repeat while the bar is already shown. updateAll runs after the visibility
     * change because updateButtons and updatePlayPauseButtons return early while the bar is
     * hidden.
     */
    fun makeVisible() {
        if (!isControllerVisible()) {
            visibility = View.VISIBLE
            visibilityListener?.onVisibilityChange(visibility)
            updateAll()
            requestInitialFocus()
        }
    }

    /**
     * Titles and button states refresh first and progress last. updateProgress also cancels and
     * re-posts the periodic tick.
     */
    fun updateAll() {
        updateTitle()
        updateMarkCompleteButton()
        updateClosedCaptionButton()
        updateTranscriptsButton()
        updateQualityButton()
        updatePlayPauseButtons()
        updateButtons()
        updateProgress()
    }

    /**
     * Full alpha only when VTT subtitles exist and are enabled; with no provider the button is
     * dimmed. Visibility and the enabled state are never changed, so the button stays clickable
     * for toggleClosedCaptions.
     */
    fun updateClosedCaptionButton() {
        closedCaptionButton?.let { button ->
            if (trackSelectorProvider?.hasVttSubtitles() == true && trackSelectorProvider?.isSubtitleEnabled() == true) {
                setViewAlpha(button, 1.0f)
            } else {
                setViewAlpha(button, 0.3f)
            }
        }
    }

    /**
     * Skipped while hidden or detached; makeVisible and onAttachedToWindow call it again. Seeking
     * is enabled only when the timeline is non-empty and window.isSeekable is true. The stored rate is
     * reapplied through player.setPlaybackParameters on every call.
     */
    fun updateButtons() {
        if (!isControllerVisible() || !attachedToWindow) {
            return
        }
        val player = this.player
        val windowIndex = player?.currentWindowIndex
        val timeline = player?.currentTimeline
        var enableSeeking = false
        if (player != null && windowIndex != null) {
            if (timeline?.isEmpty == false) {
                timeline.getWindow(windowIndex, window)
                enableSeeking = window.isSeekable
            }
        }
        updateButtonState(true, playbackSpeedButton)
        // Re-read on every call, so the button always shows the stored default. A value in
        // currentPlaybackRate that was never saved is replaced.
        currentPlaybackRate = parameterManager.defaultVideoPlaybackSpeed
        playbackSpeedButton?.setText(currentPlaybackRate.value)
        player?.let { player ->
            player.setPlaybackParameters(PlaybackParameters(currentPlaybackRate.rate, 1f))
        }
        updateButtonState(true, markCompleteButton)
        // Example: fastForwardMs of 0 disables the button even on a seekable window.
        updateButtonState(fastForwardMs > 0 && enableSeeking, fastForwardButton)
        updateButtonState(rewindMs > 0 && enableSeeking, rewindButton)
        // A disabled time bar blocks scrubbing on empty or non-seekable timelines.
        timeBar?.setEnabled(enableSeeking)
    }

    /**
     * Shows exactly one of play and pause. hasFocusUpdates becomes true when the button about to
     * be hidden holds focus: play while playing, or pause while paused. Focus then moves through
     * requestInitialFocus, so it does not stay on a GONE view.
     */
    fun updatePlayPauseButtons() {
        if (!isControllerVisible() || !attachedToWindow) {
            return
        }
        val playing = isPlaying()
        var hasFocusUpdates = playButton?.let { button ->
            val focused = playing && button.isFocused
            focused.also {
                button.visibility = if (playing) View.GONE else View.VISIBLE
            }
        } ?: false
        hasFocusUpdates = pauseButton?.let { button ->
            (hasFocusUpdates || (!playing && button.isFocused)).also {
                button.visibility = if (playing) View.VISIBLE else View.GONE
            }
        } ?: hasFocusUpdates
        if (hasFocusUpdates) {
            requestInitialFocus()
        }
    }

    /**
     * Sums window.durationUs across the shown windows. periodCount keeps the sum before the current window,
     * and that sum is added to player.currentPosition. Example: durationUs values 10 and 20 with current index 1 give
     * periodCount 10 and duration 30, each passed through C.usToMs.
     */
    fun updateProgress() {
        val player = this.player
        val updateProgress = isControllerVisible() || attachedToWindow
        var duration = 0L
        var position = 0L
        var bufferedPosition = 0L

        player?.let {
            val timeline = player.currentTimeline
            var periodCount = 0L
            if (!timeline.isEmpty) {
                val windowIndex = player.currentWindowIndex
                // In single-window mode only the current window is read, so periodCount stays 0
                // and the position is the player's own position.
                val firstWindowIndex = if (multiWindowTimeBar) 0 else windowIndex
                val lastWindowIndex = if (multiWindowTimeBar) timeline.windowCount - 1 else windowIndex
                for (i in firstWindowIndex..lastWindowIndex) {
                    if (i == windowIndex) periodCount = duration
                    timeline.getWindow(i, window)
                    // A window whose durationUs is the sentinel stops the sum. Assertions.checkState gets
                    // !multiWindowTimeBar; isMultiWindowSupported keeps such timelines off the
                    // multi-window bar.
                    if (window.durationUs == C.TIME_UNSET) {
                        Assertions.checkState(!multiWindowTimeBar)
                        break
                    }
                    duration += window.durationUs
                    if (i == lastWindowIndex) break
                }
            }
            // Holds the converted offset first, then becomes offset plus player.bufferedPosition.
            bufferedPosition = C.usToMs(periodCount)
            duration = C.usToMs(duration)
            // Example: an offset of 10000 ms plus a player position of 2500 gives a bar position
            // of 12500.
            position = bufferedPosition + player.currentPosition
            bufferedPosition += player.bufferedPosition
        }

        if (updateProgress) {
            durationView?.text = Util.getStringForTime(formatBuilder, formatter, duration)
            if (!scrubbing) {
                positionView?.text = Util.getStringForTime(formatBuilder, formatter, position)
            }
            timeBar?.let { bar ->
                bar.setPosition(position)
                bar.setBufferedPosition(bufferedPosition)
                bar.setDuration(duration)
            }
        }
        // Reported on every call, even when the views are skipped, so these listeners follow each
        // tick.
        statsController?.onPositionUpdate(position, duration)
        transcriptsListener?.setTimeRange(position, duration)

        // Cancels any queued tick first, so at most one updateProgressAction is pending.
        removeCallbacks(updateProgressAction)
        // With no progress view at all, no tick is scheduled, and the listeners are then updated
        // only by player events.
        if (timeBar == null && durationView == null && positionView == null) {
            return
        }
        // Player states: 1 = idle, 3 = ready, 4 = ended
        val state = if (player == null) 1 else player.playbackState
        // A null player maps to state 1, so player!! is reached only with a player set. Ticks
        // continue in every other state, including buffering and paused, every 1000 ms.
        if (state != 4 && state != 1) {
            val playWhenReady = player!!.playWhenReady
            var delayMs: Long = 1000
            if (playWhenReady && state == 3) {
                // Align the next update with the next whole second of playback
                delayMs = 1000 - position % 1000
                // Example: position 12850 gives 150, which is under 200, so the delay becomes
                // 1150. Position 12300 gives 700.
                if (delayMs < 200) {
                    delayMs += 1000
                }
            }
            postDelayed(updateProgressAction, delayMs)
        }
    }

    fun updateMultiWindowTimeBar() {
        // Recomputed on timeline changes and on setShowMultiWindowTimeBar. Without a player the
        // previous flag is kept.
        player?.let { player ->
            multiWindowTimeBar = showMultiWindowTimeBar && isMultiWindowSupported(player.currentTimeline, window)
        }
    }

    /**
     * Only ever sets titleRoot VISIBLE. With a blank name, its visibility stays as the layout or
     * an earlier call left it. The fullscreen button is GONE when there is no controllerCallback.
     */
    fun updateTitle() {
        val title = titleProvider?.getName() ?: ""
        if (title.isNotBlank()) {
            titleRoot?.visibility = View.VISIBLE
        }

        titleView?.text = title
        subtitleView?.text = titleProvider?.getDescription() ?: ""
        iconView?.layoutWithCache(titleProvider?.getTrackInfo())
        landscapeEnterExitButton?.visibility = if (controllerCallback == null) View.GONE else View.VISIBLE
    }

    /**
     * Full alpha only when a transcripts listener exists and isAdaptive() is true, and 0.3
     * otherwise. Visibility is handled separately by updateTranscriptsVisibility.
     */
    fun updateTranscriptsButton() {
        transcriptsButton?.let { button ->
            val transcriptsItem = transcriptsListener
            if (transcriptsItem != null && transcriptsItem.isAdaptive()) {
                setViewAlpha(button, 1.0f)
            } else {
                setViewAlpha(button, 0.3f)
            }
        }
    }

    /**
     * False above 100 windows or when any window's durationUs is the sentinel. Overwrites the passed
     * window.
     */
    fun isMultiWindowSupported(timeline: Timeline, window: Timeline.Window): Boolean {
        // Checked before the loop, so long timelines are rejected without reading every window.
        if (timeline.windowCount > MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR) {
            return false
        }
        val windowCount = timeline.windowCount
        for (i in 0 until windowCount) {
            if (timeline.getWindow(i, window).durationUs == C.TIME_UNSET) {
                return false
            }
        }
        return true
    }

    /**
     * Only key-down of a media key acts, though any media-key event re-shows the controller.
     * Returns true only when a player is set and the key is a media key.
     */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        val player = this.player
        if (player != null) {
            val keyCode = event.keyCode
            if (!isHandledKeyCode(keyCode)) {
                return false
            } else if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> this.fastForward()
                    KeyEvent.KEYCODE_MEDIA_REWIND -> this.rewind()
                    // Inverts the player's current playWhenReady.
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> this.controlDispatcher?.dispatchSetPlayWhenReady(player, !player.playWhenReady)
                    KeyEvent.KEYCODE_MEDIA_PLAY -> this.controlDispatcher?.dispatchSetPlayWhenReady(player, true)
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> this.controlDispatcher?.dispatchSetPlayWhenReady(player, false)
                    KeyEvent.KEYCODE_MEDIA_NEXT -> this.seekToNextWindow()
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> this.seekToPreviousWindow()
                }
            }
            this.showController()
        }
        return player != null
    }

    /**
     * Example: getCurrentPosition() 50000 plus 30000 with getDuration 60000 lands on 60000. No clamp when the
     * duration is the sentinel.
     */
    fun fastForward() {
        // fastForwardMs is read before the player check. The non-positive test inside let returns
        // before the selectable flashes.
        val positionMs = fastForwardMs
        player?.let { player ->
            if (positionMs <= 0) return
            val duration = player.getDuration()
            var newPosition = player.currentPosition + positionMs
            if (duration != C.TIME_UNSET) {
                newPosition = Math.min(newPosition, duration)
            }
            flashPressed(fastForwardSelectable)
            seekWithinWindow(newPosition)
        }
    }

    /**
     * Reads the library's own styleable index, while the other attributes in init use the app's
     * R.styleable.PlayerControlView indices.
     */
    fun readRepeatToggleModes(a: TypedArray, defaultValue: Int): Int {
        return a.getInt(com.google.android.exoplayer2.ui.R.styleable.PlayerControlView_repeat_toggle_modes, defaultValue)
    }

    /**
     * Media keys are consumed here whenever a player is set. Other keys, and every key when no
     * player is set, go on to normal focus dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return handleKeyEvent(event) || super.dispatchKeyEvent(event)
    }

    /**
     * Toggles subtitles through the provider, then refreshes the caption button's alpha. With no
     * provider, only the refresh runs.
     */
    fun resetTrackSelection() {
        trackSelectorProvider?.toggleSubtitles()
        updateClosedCaptionButton()
    }

    /**
     * Moves to currentPlaybackRate.next and applies it with pitch 1. It then stores the value as
     * the default, so the next updateButtons reloads the same rate. Does nothing when the timeline
     * is empty.
     */
    fun cyclePlaybackSpeed() {
        player?.let { player ->
            val timeline = player.currentTimeline
            if (timeline != null && !timeline.isEmpty) {
                currentPlaybackRate = currentPlaybackRate.next
                playbackSpeedButton?.setText(currentPlaybackRate.value)
                player.setPlaybackParameters(PlaybackParameters(currentPlaybackRate.rate, 1f))
                parameterManager.defaultVideoPlaybackSpeed = currentPlaybackRate
            }
        }
    }

    /**
     * At getCurrentPosition() ≤ 3000, goes to the previous window at the sentinel position. Past that, it goes back
     * a window only when window.isDynamic is true and window.isSeekable is false; otherwise it restarts at 0. With
     * no previous window (-1), it restarts at 0.
     */
    fun seekToPreviousWindow() {
        player?.let { player ->
            val timeline = player.currentTimeline
            val windowIndex = player.currentWindowIndex
            if (timeline != null && !timeline.isEmpty && windowIndex != null) {
                // Fills the scratch window for the current window before getPreviousWindowIndex,
                // and currentWindow below reads those flags.
                timeline.getWindow(windowIndex, window)
                // Follows the player's repeat mode with shuffle off.
                val previousWindowIndex = timeline.getPreviousWindowIndex(windowIndex, player.repeatMode, false)
                if (previousWindowIndex != -1) {
                    if (player.currentPosition <= MAX_POSITION_FOR_SEEK_TO_PREVIOUS) {
                        seekToWindow(previousWindowIndex, C.TIME_UNSET)
                    } else {
                        val currentWindow = window
                        if (currentWindow.isDynamic && !currentWindow.isSeekable) {
                            seekToWindow(previousWindowIndex, C.TIME_UNSET)
                        } else {
                            seekWithinWindow(0)
                        }
                    }
                } else {
                    seekWithinWindow(0)
                }
            }
        }
    }

    /**
     * Focus play when there is no player or getPlayWhenReady() is false; otherwise focus pause.
     */
    fun requestInitialFocus() {
        val playWhenReady = player != null && player!!.playWhenReady
        if (!playWhenReady && playButton != null) {
            playButton!!.requestFocus()
        } else if (playWhenReady && pauseButton != null) {
            pauseButton!!.requestFocus()
        }
    }

    /**
     * Resets the flipper to its first child and tints the button green when isEnabledState() is
     * true, white otherwise. Without a completion provider, the flipper is made invisible instead.
     */
    fun showMarkCompleteButton() {
        completionProvider?.let { provider ->
            markCompleteButtonFlipper?.setDisplayedChild(0)
            if (provider.isEnabledState()) {
                markCompleteButton?.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.learning_center_green))
            } else {
                markCompleteButton?.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.white))
            }
            markCompleteButtonFlipper?.visibility = View.VISIBLE
        } ?: run {
            markCompleteButtonFlipper?.visibility = View.INVISIBLE
        }
    }

    /**
     * Clamps at 0: getCurrentPosition() of 4000 minus 10000 seeks to 0.
     */
    fun rewind() {
        val positionMs = rewindMs
        player?.let { player ->
            if (positionMs <= 0) return
            flashPressed(rewindSelectable)
            seekWithinWindow(max(player.currentPosition - positionMs, 0L))
        }
    }

    /**
     * Lists the seven media keys that handleKeyEvent's when handles; the two lists must stay in
     * step.
     */
    @SuppressLint("InlinedApi")
    fun isHandledKeyCode(keyCode: Int): Boolean {
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
    }

    /**
     * True only when a player is set, its state is not 1 or 4, and getPlayWhenReady() is true.
     */
    fun isPlaying(): Boolean {
        val playerState = player?.playbackState
        // Player states: 1 = idle, 4 = ended
        return playerState != null && playerState != 4 && playerState != 1 && player!!.playWhenReady
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
     */
    fun isControllerVisible(): Boolean = visibility == VISIBLE

    /**
     * Replays a pending hide: it hides at once if the deadline passed while detached, otherwise it
     * posts for the remaining time. Example: hideAtMs 10000 at uptime 7000 posts after 3000 ms.
     * With no pending hide but a visible bar, it starts a fresh timeout.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Set before scheduleHide and updateAll, which both check it.
        attachedToWindow = true
        if (hideAtMs != C.TIME_UNSET) {
            val delayMs = hideAtMs - SystemClock.uptimeMillis()
            if (delayMs <= 0) {
                hideController()
            } else {
                postDelayed(hideAction, delayMs)
            }
        } else if (isControllerVisible()) {
            scheduleHide()
        }
        // Runs now because update calls made while detached returned early.
        updateAll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachedToWindow = false
        // Cancels the posted hide but keeps hideAtMs, so the deadline survives detach.
        removeCallbacks(hideAction)
    }

    /**
     * Acts only when visible. It then notifies the listener, cancels the posted hide and clears
     * hideAtMs so that nothing replays it.
     */
    fun hideController() {
        if (isControllerVisible()) {
            visibility = GONE
            visibilityListener?.onVisibilityChange(visibility)
            removeCallbacks(hideAction)
            hideAtMs = C.TIME_UNSET
        }
    }

    /**
     * Removes any queued hide first, so each call restarts the full timeout. The deadline is
     * recorded even while detached, for onAttachedToWindow to post later. Example: showTimeoutMs
     * 5000 at uptime 20000 sets hideAtMs to 25000.
     */
    fun scheduleHide() {
        removeCallbacks(hideAction)
        if (showTimeoutMs > 0) {
            hideAtMs = SystemClock.uptimeMillis() + showTimeoutMs
            if (attachedToWindow) {
                postDelayed(hideAction, showTimeoutMs.toLong())
            }
        } else {
            hideAtMs = C.TIME_UNSET
        }
    }

    /**
     * One object handles player events, scrub callbacks and clicks. onClick tells buttons apart by
     * reference, so each view field must hold the exact instance that had this listener set.
     */
    internal inner class ComponentListener : Player.EventListener, TimeBar.OnScrubListener, View.OnClickListener {

        /**
         * These overrides are left empty. Buttons and progress refresh from the timeline, state,
         * repeat and discontinuity callbacks below.
         */
        override fun onSeekProcessed() {

        }

        override fun onLoadingChanged(isLoading: Boolean) {
        }

        override fun onPlayerError(error: ExoPlaybackException) {
        }

        /**
         * Recomputes the buttons, then the multi-window flag, then progress, so updateProgress
         * sums the windows under the new flag.
         */
        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
            updateButtons()
            updateMultiWindowTimeBar()
            updateProgress()
        }

        override fun onTracksChanged(tracks: TrackGroupArray, selections: TrackSelectionArray) {
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        }

        /**
         * A state change can start or stop the periodic tick, because updateProgress decides the
         * scheduling from playbackState.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            updatePlayPauseButtons()
            updateProgress()
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            updateButtons()
        }

        /**
         * After a seek or a window change, re-reads seekability and position.
         */
        override fun onPositionDiscontinuity(playbackState: Int) {
            updateButtons()
            updateProgress()
        }

        /**
         * Cancels the posted hide without clearing hideAtMs. onScrubStop restarts the timeout with
         * scheduleHide.
         */
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            removeCallbacks(hideAction)
            scrubbing = true
        }

        /**
         * Only the text follows the drag; the player is not seeked until onScrubStop.
         */
        override fun onScrubMove(timeBar: TimeBar, position: Long) {
            positionView?.let { view ->
                view.setText(Util.getStringForTime(formatBuilder, formatter, position))
            }
        }

        /**
         * A canceled scrub leaves the player where it was, and the timeout restarts either way.
         * When multiWindowTimeBar is set, seekInTimeline maps the bar position across windows.
         */
        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            scrubbing = false
            if (!canceled && player != null) {
                seekInTimeline(position)
            }
            scheduleHide()
        }

        /**
         * Every click restarts the hide timeout, even with no player set, but an action runs only
         * when a player is set. Matching uses identity, and the first matching field wins.
         */
        override fun onClick(view: View?) {
            scheduleHide()
            view?.let {
                player?.let { player ->
                    when {
                        markCompleteButton === it -> markComplete()
                        playbackSpeedButton === it -> cyclePlaybackSpeed()
                        fastForwardButton === it -> fastForward()
                        rewindButton === it -> rewind()
                        qualityButton === it -> showQualityMenu()
                        closedCaptionButton === it -> toggleClosedCaptions()
                        playButton === it -> dispatchPlayWhenReady(true)
                        pauseButton === it -> dispatchPlayWhenReady(false)
                        landscapeEnterExitButton === it -> toggleFullscreen()
                        transcriptsButton === it -> resetTranscripts()
                    }
                }
            }
        }
    }

    /**
     * Flips to the next child only when the first child is showing and isEnabledState() is false.
     * applyChanges is then called whenever a provider exists.
     */
    private fun markComplete() {
        completionProvider?.let { provider ->
            if (markCompleteButtonFlipper != null && markCompleteButtonFlipper!!.displayedChild == 0) {
                if (!provider.isEnabledState()) {
                    markCompleteButtonFlipper!!.showNext()
                }
            }
            provider.applyChanges()
        }
    }

    /**
     * When the provider reports no VTT subtitles, a toast is shown and the method stops. Otherwise
     * it flips the subtitle state and refreshes the button alpha.
     */
    private fun toggleClosedCaptions() {
        val trackSelectorProvider = trackSelectorProvider
        if (trackSelectorProvider != null && !trackSelectorProvider.hasVttSubtitles()) {
            Toast.makeText(context, "Subtitles not available for this video", Toast.LENGTH_SHORT).show()
            return
        }
        if (trackSelectorProvider != null) {
            if (trackSelectorProvider.isSubtitleEnabled()) {
                trackSelectorProvider.disableSubtitles()
            } else {
                trackSelectorProvider.enableSubtitles()
            }
        }
        updateClosedCaptionButton()
    }

    /**
     * Calls resetSelection when hasChanges() is true, otherwise dismissDialog. Does nothing
     * without a controllerCallback.
     */
    private fun toggleFullscreen() {
        controllerCallback?.let {
            if (it.hasChanges()) {
                it.resetSelection()
            } else {
                it.dismissDialog()
            }
        }
    }

    private fun resetTranscripts() {
        transcriptsListener?.let {
            it.isMultiple()
            updateTranscriptsButton()
        }
    }

    /**
     * Only calls refresh() on qualityProvider, and does nothing when it is absent.
     */
    private fun showQualityMenu() {
        qualityProvider?.refresh()
    }

    /**
     * GONE when there is no qualityProvider, and VISIBLE otherwise.
     */
    private fun updateQualityButton() {
        val visibility = if (qualityProvider == null) View.GONE else View.VISIBLE
        qualityButton?.visibility = visibility
    }

    /**
     * Shows the completion flipper only when controllerCallback reports hasChanges(). The same
     * result decides whether updateTranscriptsVisibility may show the transcripts button.
     */
    private fun updateMarkCompleteButton() {
        var showCompleteButton = false
        if (controllerCallback != null && controllerCallback!!.hasChanges()) {
            showCompleteButton = true
            showMarkCompleteButton()
        } else {
            markCompleteButtonFlipper?.visibility = View.INVISIBLE
        }

        updateTranscriptsVisibility(showCompleteButton)
    }

    /**
     * VISIBLE only when the completion button is shown and isDisabledOption() is true. In every
     * other case, including no listener, the button is INVISIBLE and keeps its layout space.
     */
    private fun updateTranscriptsVisibility(isCaptionVisible: Boolean) {
        if (isCaptionVisible &&
            transcriptsListener?.isDisabledOption() == true) {
            transcriptsButton?.visibility = View.VISIBLE
            return
        }

        transcriptsButton?.visibility = View.INVISIBLE
    }

    /**
     * Null falls back to a new DefaultControlDispatcher, so the dispatcher stays non-null after this call.
     */
    fun setControlDispatcher(controlDispatcher: ControlDispatcher?) {
        this.controlDispatcher = controlDispatcher ?: DefaultControlDispatcher()
    }

    /**
     * With no next window (-1), re-seeks the current window only when its isDynamic flag is set.
     */
    private fun seekToNextWindow() {
        val timeline = player?.currentTimeline
        val windowIndex = player?.currentWindowIndex
        if (timeline != null && !timeline.isEmpty && windowIndex != null) {
            // Shuffle is off, and the player's repeat mode decides whether the last window wraps
            // to the first.
            val nextWindowIndex = timeline.getNextWindowIndex(windowIndex, player?.repeatMode ?: 0, false)
            if (nextWindowIndex != -1) {
                // C.TIME_UNSET starts the target window at its default position.
                seekToWindow(nextWindowIndex, C.TIME_UNSET)
            } else if (timeline.getWindow(windowIndex, window, false).isDynamic) {
                seekToWindow(windowIndex, C.TIME_UNSET)
            }
        }
    }

    /**
     * The new step applies on the next click. updateButtons refreshes the enabled state, but skips
     * it while the bar is hidden or detached.
     */
    fun setFastForwardIncrementMs(fastForwardMs: Int) {
        this.fastForwardMs = fastForwardMs
        updateButtons()
    }

    fun setRewindIncrementMs(rewindMs: Int) {
        this.rewindMs = rewindMs
        updateButtons()
    }

    /**
     * Recomputes the effective multi-window flag at once, if a player is set.
     */
    fun setShowMultiWindowTimeBar(showMultiWindowTimeBar: Boolean) {
        this.showMultiWindowTimeBar = showMultiWindowTimeBar
        updateMultiWindowTimeBar()
    }

    fun getShowTimeoutMs(): Int {
        return showTimeoutMs
    }

    /**
     * Used by the next scheduleHide; a hide already posted keeps its old deadline.
     */
    fun setShowTimeoutMs(showTimeoutMs: Int) {
        this.showTimeoutMs = showTimeoutMs
    }

    fun getPlayer(): Player? {
        return player
    }

    /**
     * Same instance is a no-op. CastPlayer players hide the speed button and get -1, which disables
     * auto-hide; others get the default. Null leaves the timeout as is.
     */
    fun setPlayer(player: Player?) {
        if (this.player === player) {
            return
        }
        if (player != null) {
            if (player is CastPlayer) {
                playbackSpeedButton?.visibility = View.INVISIBLE
                showTimeoutMs = -1
            } else {
                playbackSpeedButton?.visibility = View.VISIBLE
                showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS
            }
        }
        // Moves the listener from the old player to the new one before refreshing, so the old
        // player's events stop reaching componentListener.
        this.player?.removeListener(componentListener)
        this.player = player
        player?.addListener(componentListener)
        updateAll()
        // Starts the auto-hide timeout with the timeout just chosen. When the bar is already
        // visible, updateAll above is the only refresh.
        showController()
    }

    fun setVisibilityListener(listener: PlayerControlView.VisibilityListener) {
        visibilityListener = listener
    }

    fun refreshAll(includeLive: Boolean) {
        updateAll()
    }

    /**
     * player!! throws when no player is set. onClick reaches this only inside player?.let.
     */
    fun dispatchPlayWhenReady(playWhenReady: Boolean) {
        controlDispatcher?.dispatchSetPlayWhenReady(player!!, playWhenReady)
    }
}
