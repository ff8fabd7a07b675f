/*
 * A FrameLayout that hosts a Player: it inflates a layout, looks up the shutter, artwork,
 * subtitle, buffering, error and overlay views by id, and inserts a SurfaceView into an
 * aspect-ratio content frame. bindPlayer moves the private ComponentListener and the video surface
 * from the old player to the new one. Player callbacks then reach ComponentListener, which drives
 * updateBufferingView, updateErrorMessage, updateShutterVisibility, maybeShowController and the
 * frame's aspect ratio. The controller is looked up by id on every access, so each controller call
 * does nothing when the layout lacks it. Touch, trackball and key input show or toggle the
 * controller, except while isPictureInPicture or forceHideController is set.
 */
package com.branera.core.video4.exo

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.material.snackbar.Snackbar
import com.branera.core.widget.progressbar.CircularProgressBar2

import com.branera.branera.R.layout as LayoutRes
import app.dialog.ViewIds
import android.view.SurfaceView as VideoSurfaceView
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.R
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.util.ErrorMessageProvider
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ext.cast.CastPlayer

class Video4ExoPlayerView @SuppressLint("ClickableViewAccessibility") @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * Set only through bindPlayer, so that listener registration and surface attachment stay paired
   * with the current player.
   */
  var player: Player? = null
    private set

  /**
   * Attaches the given player to this view, detaching the previous one.
   *
   * @return Whether a player is attached afterwards.
   */
  fun bindPlayer(player: Player?): Boolean {
    val oldPlayer = this.player
    // An identical instance, including null to null, returns at once without touching listeners,
    // so false here also covers rebinding the player already attached.
    if (oldPlayer === player) {
      return false
    }
    // The old player is detached before the field changes. componentListener is created only in
    // the non-edit-mode init branch, so these calls assume the view was not built in edit mode.
    oldPlayer?.apply {
      removeListener(componentListener!!)
      (this as? ExoPlayer)?.getVideoComponent()?.run {
        removeVideoListener(componentListener!!)
        clearVideoSurfaceView(videoSurfaceView)
      }
      (this as? ExoPlayer)?.getTextComponent()?.removeTextOutput(componentListener!!)
    }
    this.player = player
    controller?.setPlayer(player)
    // The shutter covers the frame until onRenderedFirstFrame hides it, and the subtitles are
    // cleared so that cues from the previous player do not linger.
    shutterView?.visibility = VISIBLE
    subtitleView?.setCues(null)
    updateBufferingView()
    updateErrorMessage()
    // For a new player, the surface is attached before the listeners are added. The controller is
    // shown without forcing, and the shutter follows the current track selection. For null, the
    // controller and artwork are hidden.
    player?.apply {
      (this as? ExoPlayer)?.getVideoComponent()?.run {
        setVideoSurfaceView(videoSurfaceView)
        addVideoListener(componentListener!!)
      }
      (this as? ExoPlayer)?.getTextComponent()?.addTextOutput(componentListener!!)
      addListener(componentListener!!)
      maybeShowController(false)
      updateShutterVisibility()
    } ?: run {
      hideController()
      hideArtwork()
    }
    return player != null
  }

  /**
   * Returns which resize mode is currently being used.
   */
  var resizeMode: Int
    get() = contentFrame?.getResizeMode() ?: 0
    set(resizeMode) {
      // Without a content frame the setter is ignored and the getter reports 0.
      contentFrame?.setResizeMode(resizeMode)
    }

  /**
   * Covers the video area; it is visible from binding until the first rendered frame, and again
   * whenever no video renderer has a selection.
   */
  var shutterView: View? = null

  /**
   * Gets the video surface view.
   */
  var videoSurfaceView: VideoSurfaceView? = null

  var artworkView: ImageView? = null
  var subtitleView: SubtitleView? = null
  /**
   * Shows an indeterminate ring, or a determinate value set by updateBufferingPercentage.
   */
  var bufferingView: CircularProgressBar2? = null
  /**
   * updateBufferingView toggles this root's visibility, and only does so when bufferingView was
   * also found.
   */
  var bufferingRoot: View? = null
  var bufferingPercentage: TextView? = null
  private var errorMessageView: TextView? = null
  /**
   * One object serves as player, video, text and layout listener; bindPlayer adds it to and
   * removes it from players.
   */
  private var componentListener: ComponentListener? = null
  var overlayFrameLayout: FrameLayout? = null
  private var contentFrame: AspectRatioFrameLayout? = null

  /**
   * checkState throws IllegalStateException when artwork is enabled without an artwork view; only
   * a real change reruns updateShutterVisibility.
   */
  var useArtwork: Boolean = false
    set(useArtwork) {
      Assertions.checkState(!useArtwork || artworkView != null)
      if (field != useArtwork) {
        field = useArtwork
        updateShutterVisibility()
      }
    }

  /**
   * Compared with equals, so assigning the same bitmap again skips the shutter update.
   */
  var defaultArtwork: Bitmap? = null
    set(defaultArtwork) {
      if (field != defaultArtwork) {
        field = defaultArtwork
        updateShutterVisibility()
      }
    }

  // Backing value so the constructor can set the timeout without the controller assertion.
  private var showTimeoutMsValue: Int = 0

  /**
   * The setter requires a controller. If the controller is already visible, the new timeout is
   * applied at once; otherwise applyControllerVisibility uses it on the next show, unless it shows
   * indefinitely.
   */
  var controllerShowTimeoutMs: Int
    get() = showTimeoutMsValue
    set(controllerShowTimeoutMs) {
      Assertions.checkState(controller != null)
      showTimeoutMsValue = controllerShowTimeoutMs
      if (controller?.isControllerVisible() == true) {
        refreshControllerVisibility()
      }
    }

  var controllerHideOnTouch: Boolean = false

  /**
   * When false, shouldShowController returns false whenever a player is bound, so the controller
   * only ever shows with a timeout.
   */
  var controllerAutoShow: Boolean = false

  fun setControllerEnabled(enabled: Boolean) {
    controller?.refreshAll(enabled)
  }

  /**
   * Sets the background color of the shutter view.
   *
   * @param color The background color.
   */
  fun setShutterBackgroundColor(color: Int) {
    shutterView?.setBackgroundColor(color)
  }

  /**
   * Compared by identity; a new provider refreshes the error view. It is consulted only while the
   * player reports state 1.
   */
  var errorMessageProvider: ErrorMessageProvider<in ExoPlaybackException>? = null
    set(provider) {
      if (field !== provider) {
        field = provider
        updateErrorMessage()
      }
    }

  /**
   * Requires errorMessageView. A non-null message overrides any player error, and setting null
   * falls back to the provider path.
   */
  var customErrorMessage: CharSequence? = null
    set(message) {
      Assertions.checkState(errorMessageView != null)
      field = message
      updateErrorMessage()
    }

  /**
   * Setting true hides the controller and makes maybeShowController a no-op; setting false does
   * not show it again.
   */
  var isPictureInPicture = false
    set(isPictureInPicture) {
      field = isPictureInPicture
      if (isPictureInPicture) {
        hideController()
      }
    }

  /**
   * onPlayerStateChanged clears this once playback is ready with playWhenReady, after which the
   * controller may show again.
   */
  var forceHideController = false
    set(isForce) {
      field = isForce
      if (isForce) {
        hideController()
      }
    }

  /**
   * Holds the last unappliedRotationDegrees; when it is non-zero, ComponentListener is registered
   * as a layout listener on the surface.
   */
  private var textureViewRotation: Int = 0

  /**
   * When true, buffering shows whatever the player state, and the percentage resets to
   * indeterminate. Because it starts true, the buffering root shows until a caller sets it false.
   */
  var forceShowBuffering = true
    set(isForce) {
      field = isForce
      if (isForce) {
        updateBufferingPercentage(0f)
      }
      updateBufferingView()
    }

  var showBuffering = true
    set(isShowBuffering) {
      if (field != isShowBuffering) {
        field = isShowBuffering
        updateBufferingView()
      }
    }

  /**
   * Resolved with findViewById on every read, so it is null whenever the inflated layout has no
   * view with this id.
   */
  private val controller: Video4ExoPlayerController?
    get() = findViewById(ViewIds.content_video4_exoplayer_view_controller)

  /**
   * In edit mode only a logo is added and every view field stays null. Otherwise defaults are
   * overridden from XML attributes, the layout is inflated, and views are wired.
   */
  init {
    if (isInEditMode()) {
      shutterView = null
      videoSurfaceView = null
      artworkView = null
      subtitleView = null
      bufferingView = null
      bufferingRoot = null
      bufferingPercentage = null
      errorMessageView = null
      componentListener = null
      overlayFrameLayout = null
      val logo = ImageView(context, attrs)
      if (Util.SDK_INT >= 23) {
        setEditModeLogo(resources, logo)
      } else {
        setLegacyEditModeLogo(resources, logo)
      }
      addView(logo)
    } else {
      isPictureInPicture = false
      var shutterColorSet = false
      var shutterColor = 0
      var playerLayoutId = LayoutRes.content_video4_exoplayer_view
      var useArtwork = true
      var defaultArtworkId = 0
      var resizeMode = 0
      var controllerShowTimeoutMs = 5000
      var controllerHideOnTouch = true
      var controllerAutoShow = true
      if (attrs != null) {
        // The TypedArray is recycled in finally, so it is released even if a read throws.
        val attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0)
        try {
          // hasValue tells an absent colour from an explicit one, so the shutter background is
          // only overridden when the XML sets it.
          shutterColorSet = attributes.hasValue(R.styleable.PlayerView_shutter_background_color)
          shutterColor = attributes.getColor(
            R.styleable.PlayerView_shutter_background_color,
            shutterColor
          )
          playerLayoutId = attributes.getResourceId(
            R.styleable.PlayerView_player_layout_id,
            playerLayoutId
          )
          useArtwork = attributes.getBoolean(R.styleable.PlayerView_use_artwork, useArtwork)
          defaultArtworkId = attributes.getResourceId(
            R.styleable.PlayerView_default_artwork,
            defaultArtworkId
          )
          resizeMode = attributes.getInt(R.styleable.PlayerView_resize_mode, resizeMode)
          controllerShowTimeoutMs =
            attributes.getInt(R.styleable.PlayerView_show_timeout, controllerShowTimeoutMs)
          controllerHideOnTouch =
            attributes.getBoolean(R.styleable.PlayerView_hide_on_touch, controllerHideOnTouch)
          controllerAutoShow =
            attributes.getBoolean(R.styleable.PlayerView_auto_show, controllerAutoShow)
        } finally {
          attributes.recycle()
        }
      }

      // Inflation into this view must come before every findViewById below.
      LayoutInflater.from(context).inflate(playerLayoutId, this)
      componentListener = ComponentListener()
      descendantFocusability = FOCUS_AFTER_DESCENDANTS

      // Content frame.
      contentFrame = findViewById(ViewIds.content_video4_exoplayer_view_content_frame)
      if (contentFrame != null) {
        setResizeMode(contentFrame!!, resizeMode)
      }

      // Shutter view.
      shutterView = findViewById(ViewIds.content_video4_exoplayer_view_shutter)
      if (shutterColorSet && shutterView != null) {
        shutterView?.setBackgroundColor(shutterColor)
      }

      // Create a surface view and insert it into the content frame, if there is one.
      if (contentFrame != null) {
        val params = ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Created only when a content frame exists; index 0 places it beneath the frame's other
        // children.
        videoSurfaceView = VideoSurfaceView(context)
        videoSurfaceView?.setLayoutParams(params)
        contentFrame?.addView(videoSurfaceView, 0)
      } else {
        videoSurfaceView = null
      }
      overlayFrameLayout = findViewById(ViewIds.content_video4_exoplayer_view_overlay)

      artworkView = findViewById(ViewIds.content_video4_exoplayer_view_artwork)
      // Assigned through the property, whose checkState would throw without an artwork view, hence
      // the null check.
      this.useArtwork = useArtwork && artworkView != null
      if (defaultArtworkId != 0) {
        // The setter calls updateShutterVisibility, which returns at once because no player is
        // bound yet.
        defaultArtwork = BitmapFactory.decodeResource(context.resources, defaultArtworkId)
      }

      subtitleView = findViewById(ViewIds.content_video4_exoplayer_view_subtitles)
      subtitleView?.setUserDefaultStyle()
      subtitleView?.setUserDefaultTextSize()

      bufferingRoot = findViewById(ViewIds.content_video4_exoplayer_view_buffering_root)
      bufferingView = findViewById(ViewIds.content_video4_exoplayer_view_buffering)
      bufferingPercentage = findViewById(ViewIds.content_video4_exoplayer_view_buffering_percentage)
      errorMessageView = findViewById(ViewIds.content_video4_exoplayer_view_error_message)
      if (errorMessageView != null) {
        errorMessageView?.setVisibility(GONE)
      }

      // Written to the backing field to bypass the setter's controller assertion; the timeout
      // becomes 0 when the layout has no controller.
      showTimeoutMsValue =
        if (controller != null) controllerShowTimeoutMs else 0
      this.controllerHideOnTouch = controllerHideOnTouch
      this.controllerAutoShow = controllerAutoShow
      // The controller starts hidden until a player or an input event shows it.
      hideController()
    }
  }

  fun handleKeyEvent(event: KeyEvent): Boolean {
    return controller?.handleKeyEvent(event) == true
  }

  /**
   * Shows the controller only if forced, if it is already visible without a timeout, or if it
   * should stay up indefinitely. For example, an unforced call during playback with the controller
   * hidden does nothing.
   */
  fun maybeShowController(isForced: Boolean) {
    if (isPictureInPicture || forceHideController) {
      return
    }
    controller?.apply {
      // A visible controller with a timeout of 0 or less counts as shown indefinitely, and is
      // refreshed so that it can switch to a timed show.
      val wasShowingIndefinitely = isControllerVisible() && getShowTimeoutMs() <= 0
      val shouldShowIndefinitely = shouldShowController()
      if (isForced || wasShowingIndefinitely || shouldShowIndefinitely) {
        applyControllerVisibility(shouldShowIndefinitely)
      }
    }
  }

  /** Whether the controller should stay visible without a timeout. */
  private fun shouldShowController(): Boolean {
    // With no player this returns true. With a player it returns true only if controllerAutoShow
    // is set and the player is idle, ended, paused, or a CastPlayer. For example, a playing
    // ExoPlayer in state 3 gives false, so the controller auto-hides.
    val localPlayer = player
    if (localPlayer != null) {
      val playbackState = localPlayer.getPlaybackState()
      // Playback states 1 and 4 are idle and ended.
      if (!controllerAutoShow
        || (playbackState != 1
            && playbackState != 4
            && localPlayer.getPlayWhenReady()
            && player !is CastPlayer)
      ) {
        return false
      }
    }
    return true
  }

  fun refreshControllerVisibility() {
    applyControllerVisibility(shouldShowController())
  }

  private fun applyControllerVisibility(showIndefinitely: Boolean) {
    controller?.apply {
      // A timeout of 0 keeps the controller up with no auto-hide.
      setShowTimeoutMs(if (showIndefinitely) 0 else controllerShowTimeoutMs)
      showController()
    }
  }

  /**
   * Hides the playback controls.
   */
  fun hideController() {
    controller?.hideController()
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    val isDpadKey = isDpadKey(event.getKeyCode())
    // Computed before maybeShowController, so a D-pad press that reveals a hidden controller is
    // consumed rather than acting on it.
    val handled = isDpadKey && controller?.isControllerVisible() == false
    // Every key event force-shows the controller, unless picture-in-picture or forced hiding
    // blocks it.
    maybeShowController(true)
    return handled || handleKeyEvent(event) || super.dispatchKeyEvent(event)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Only ACTION_DOWN is handled; each press toggles the controller between hidden and shown.
    if (player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
      return false
    }
    if (controller?.isControllerVisible() == true) {
      controller?.hideController()
    } else {
      maybeShowController(true)
    }
    return true
  }

  override fun onTrackballEvent(ev: MotionEvent): Boolean {
    if (player == null) return false

    maybeShowController(true)
    return true
  }

  /**
   * Shows a snackbar with the given string resource on this view.
   */
  fun showSnackbar(stringResId: Int) {
    // Posted so that the snackbar is built on the view's message queue instead of during the
    // current call.
    post { Snackbar.make(this@Video4ExoPlayerView, stringResId, 0).show() }
  }

  /**
   * Only values strictly between 0 and 100 show text and determinate progress. For example, 42.7
   * gives "42%" and progress 42, while 0 or 100 hides the text and returns the ring to
   * indeterminate.
   */
  fun updateBufferingPercentage(bufferingPercentage: Float) {
    if (bufferingPercentage > 0 && bufferingPercentage < 100) {
      this@Video4ExoPlayerView.bufferingPercentage?.visibility = VISIBLE
      val percentage = bufferingPercentage.toInt().toString() + "%"
      this@Video4ExoPlayerView.bufferingPercentage?.text = percentage
      bufferingView?.isIndeterminate = false
      bufferingView?.progress = bufferingPercentage.toInt()
    } else {
      this@Video4ExoPlayerView.bufferingPercentage?.visibility = GONE
      bufferingView?.isIndeterminate = true
    }
  }

  /**
   * The whole update is skipped when no bufferingView exists. While buffering shows, play/pause is
   * made INVISIBLE, so it keeps its layout space under the spinner.
   */
  private fun updateBufferingView() {
    bufferingView?.run {
      // Playback state 2 is buffering.
      val isNeedBuffering =
        showBuffering && player != null && player?.getPlaybackState() == 2 && player?.getPlayWhenReady() == true
      val shouldShowBuffering = isNeedBuffering || forceShowBuffering
      if (bufferingRoot != null) {
        if (shouldShowBuffering) {
          controller?.playPauseVisibility = android.view.View.INVISIBLE
        } else {
          controller?.playPauseVisibility = android.view.View.VISIBLE
        }
        bufferingRoot?.visibility = if (shouldShowBuffering) VISIBLE else GONE
      }
    }
  }

  /**
   * A custom message wins. Otherwise a player error is shown only when the player is idle and a
   * provider is set; the text comes from the second element of the provider's pair.
   */
  fun updateErrorMessage() {
    errorMessageView?.run {
      if (customErrorMessage != null) {
        text = customErrorMessage
        visibility = VISIBLE
        // This return exits updateErrorMessage itself, because run is inline.
        return
      }
      var error: ExoPlaybackException? = null
      if (player != null
        && player?.getPlaybackState() == 1 && errorMessageProvider != null
      ) {
        error = player?.getPlayerError()
      }
      if (error != null) {
        // If the provider returns null, the view still becomes visible, with null text.
        var errorMessage = errorMessageProvider?.let {
          it.getErrorMessage(error)?.second
        }
        text = errorMessage
        visibility = VISIBLE
      } else {
        visibility = GONE
      }
    }
  }

  /**
   * Nothing happens without a player. Otherwise the controller's track selection is reset, and
   * then the renderers are scanned for a selected video track.
   */
  fun updateShutterVisibility() {
    if (player == null) return

    controller?.resetTrackSelection()

    player?.run {
      val trackSelections = getCurrentTrackSelections()
      // A null selection at index i means renderer i has nothing selected, so that renderer is
      // skipped.
      for (i in 0 until trackSelections.length) {
        // Renderer type 2 is video.
        if ((this as? ExoPlayer)?.getRendererType(i) == 2 && trackSelections.get(i) != null) {
          // Video enabled so artwork must be hidden.
          hideArtwork()
          return
        }
      }
    }
    // Video disabled so the shutter must be closed.
    shutterView?.visibility = VISIBLE
    hideArtwork()
  }

  /**
   * Hides the artwork view.
   */
  fun hideArtwork() {
    // Replacing the image with a colour resource drops the bitmap; INVISIBLE keeps the view's
    // layout space.
    artworkView?.run {
      setImageResource(android.R.color.transparent) // Clears any bitmap reference.
      visibility = INVISIBLE
    }
  }

  @SuppressLint("InlinedApi")
  private fun isDpadKey(keyCode: Int): Boolean {
    // Matches the four straight and four diagonal D-pad directions plus centre.
    return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
  }

  /**
   * Sets the aspect ratio listener of the content frame.
   *
   * @param listener The listener to be notified about aspect ratios changes of the video content or
   * the content frame.
   */
  fun setAspectRatioListener(listener: AspectRatioFrameLayout.AspectRatioListener) {
    contentFrame?.setAspectRatioListener(listener)
  }

  fun setControlDispatcher(controlDispatcher: ControlDispatcher) {
    controller?.setControlDispatcher(controlDispatcher)
  }

  /**
   * Sets the visibility listener of the controller.
   *
   * @param listener The listener to be notified about visibility changes.
   */
  fun setControllerVisibilityListener(listener: PlayerControlView.VisibilityListener) {
    controller?.setVisibilityListener(listener)
  }

  fun setFastForwardIncrementMs(fastForwardMs: Int) {
    controller?.setFastForwardIncrementMs(fastForwardMs)
  }

  fun setRewindIncrementMs(rewindMs: Int) {
    controller?.setRewindIncrementMs(rewindMs)
  }

  fun setShowMultiWindowTimeBar(showMultiWindowTimeBar: Boolean) {
    controller?.setShowMultiWindowTimeBar(showMultiWindowTimeBar)
  }

  /**
   * Registered on the player in bindPlayer, and on the surface as a layout listener while
   * textureViewRotation is non-zero.
   */
  private inner class ComponentListener : Player.EventListener, com.google.android.exoplayer2.text.TextOutput, com.google.android.exoplayer2.video.VideoListener,
    View.OnLayoutChangeListener {

    override fun onCues(cues: List<com.google.android.exoplayer2.text.Cue>) {
      subtitleView?.onCues(cues)
    }

    override fun onVideoSizeChanged(
      width: Int,
      height: Int,
      unappliedRotationDegrees: Int,
      pixelWidthHeightRatio: Float
    ) {
      if (contentFrame == null) {
        return
      }

      // Width times pixel ratio over height; 1920x1080 at ratio 1 gives about 1.778. A zero
      // dimension gives 1, so no division by zero reaches the frame.
      var videoAspectRatio =
        if (height == 0 || width == 0) 1f else width * pixelWidthHeightRatio / height

      // On a 90 or 270 degree rotation the ratio is inverted, so 1.778 becomes 0.5625 to match the
      // swapped output.
      if (videoSurfaceView is TextureView) {
        // Try to apply rotation transformation when our surface is a TextureView.
        if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
          // We will apply a rotation 90/270 degree to the output texture of the TextureView.
          // In this case, the output video's width and height will be swapped.
          videoAspectRatio = 1 / videoAspectRatio
        }
        // The old listener is removed first, so a change between two non-zero rotations leaves
        // only one registration.
        if (textureViewRotation != 0) {
          videoSurfaceView?.removeOnLayoutChangeListener(this)
        }
        textureViewRotation = unappliedRotationDegrees
        if (textureViewRotation != 0) {
          // The texture view's dimensions might be changed after layout step.
          // So add an OnLayoutChangeListener to apply rotation after layout step.
          videoSurfaceView?.addOnLayoutChangeListener(this)
        }
        applyTextureRotation(videoSurfaceView as TextureView, textureViewRotation)
      }

      contentFrame?.setAspectRatio(videoAspectRatio)
    }

    override fun onRenderedFirstFrame() {
      shutterView?.visibility = INVISIBLE
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
      updateShutterVisibility()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {}

    /**
     * Buffering and error views are refreshed before the controller check, so that check sees the
     * current state.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
      updateBufferingView()
      updateErrorMessage()

      // Playback state 3 is ready.
      if (playWhenReady && playbackState == 3) {
        forceHideController = false
      }

      maybeShowController(false)
    }

    override fun onLayoutChange(
      v: View,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int
    ) {
      // Reapplied after each layout, because the transform depends on the view's current width and
      // height.
      applyTextureRotation(v as TextureView, textureViewRotation)
    }
  }

  companion object {

    /**
     * Applies a texture rotation to a [TextureView].
     */
    private fun applyTextureRotation(textureView: TextureView, rotation: Int) {
      // With zero size or zero rotation, the transform is cleared. Otherwise the content is
      // rotated about the centre and then scaled to fit the rotated bounds back into the view. For
      // 1000x500 at 90 degrees the rotated bounds are 500x1000, so the scale is 2 in x and 0.5 in
      // y.
      val w = textureView.width.toFloat()
      val h = textureView.height.toFloat()

      if (w == 0f || h == 0f || rotation == 0) {
        textureView.setTransform(null)
      } else {
        val transformMatrix = Matrix()
        val pw = w / 2
        val ph = h / 2

        transformMatrix.postRotate(rotation.toFloat(), pw, ph)

        val originalRect = RectF(0.0f, 0.0f, w, h)
        val rotatedRect = RectF()
        transformMatrix.mapRect(rotatedRect, originalRect)

        transformMatrix.postScale(w / rotatedRect.width(), h / rotatedRect.height(), pw, ph)
        textureView.setTransform(transformMatrix)
      }
    }

    /**
     * Used below API 23, where the Resources overloads without a theme argument are the only ones
     * available.
     */
    @Suppress("DEPRECATION")
    private fun setLegacyEditModeLogo(resources: Resources, logo: ImageView) {
      logo.setImageDrawable(resources.getDrawable(R.drawable.exo_edit_mode_logo))
      logo.setBackgroundColor(resources.getColor(R.color.exo_edit_mode_background_color))
    }

    /**
     * Chosen when Util.SDK_INT is 23 or more; a null theme is passed to the themed overloads.
     */
    @TargetApi(23)
    private fun setEditModeLogo(resources: Resources, logo: ImageView) {
      logo.apply {
        setImageDrawable(resources.getDrawable(R.drawable.exo_edit_mode_logo, null))
        setBackgroundColor(resources.getColor(R.color.exo_edit_mode_background_color, null))
      }
    }

    private fun setResizeMode(contentFrame: AspectRatioFrameLayout, resizeMode: Int) {
      contentFrame.setResizeMode(resizeMode)
    }
  }

}
