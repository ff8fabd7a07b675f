/*
 * Runs as a bound foreground service that controls an ExoPlayer through a media-style notification
 * and a MediaSessionCompat callback. A bound client may call setNotificationManager and then
 * startPlayback, which stores the player, callback and metadata and puts the service in the
 * foreground with a notification from buildNotification. Media-button key events that arrive in
 * onStartCommand or the session callback go through handleKeyCode to seek, toggle playback or
 * stop. updateNotification rebuilds and reposts the notification after play or pause and after
 * metadata changes. releasePlayer removes the session and the notification and, when the service
 * owns the player, releases it.
 */
package com.branera.core.video4.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import com.branera.branera.R
import app.sync.handler2.LocalServiceBinder
import app.playback.video.service.PendingIntentProvider as VideoContentIntentProvider
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.ExoPlayer
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class VideoService : Service(), KodeinAware {

    private val parentKodein by closestKodein()

    override val kodein = Kodein.lazy {
        extend(parentKodein)
    }

    private val binder = LocalServiceBinder(this)

    private val videoIntentProvider: VideoContentIntentProvider by instance()

    private var exoPlayer: ExoPlayer? = null
    /**
     * This is true when the latest startPlayback call passed a player. releasePlayer then only
     * stops that player and keeps the reference, leaving its release to the caller.
     */
    private var exoPlayerSuppliedByExternalSource: Boolean = false

    private var videoCallback: VideoCallback? = null
    private var mediaSession: MediaSessionCompat? = null
    private var currentMetaData: MediaMetadataCompat? = null
    private var videoIconRes: Int = R.drawable.icon_pinehead_white
    /**
     * Holds the last posted builder and also acts as the flag that a notification is showing:
     * updateMetadata checks it, and removeNotification clears it.
     */
    private var notification: NotificationCompat.Builder? = null
    /**
     * Stays null until setNotificationManager is called; until then, updateNotification posts
     * nothing.
     */
    private var notificationManager: NotificationManager? = null

    interface VideoCallback {
        fun onStopped()
    }

    /**
     * A second call does nothing, because the field is cleared after release.
     */
    fun releaseMediaSession() {
        mediaSession?.let {
            it.release()
        }
        mediaSession = null
    }

    private val mediaSessionCallback =
        object : MediaSessionCompat.Callback() {
            override fun onFastForward() {
                // Offsets are in milliseconds from currentPosition: 30 s forward here and 10 s
                // back in onRewind, matching the forward_30 and rewind_10 icons.
                exoPlayer?.run { seekTo(currentPosition + 30000) }
            }

            override fun onPause() {
                exoPlayer?.setPlayWhenReady(false)
                updateNotification()
            }

            override fun onPlay() {
                exoPlayer?.setPlayWhenReady(true)
                updateNotification()
            }

            override fun onRewind() {
                exoPlayer?.run { seekTo(currentPosition - 10000) }
            }

            // The callback is told about the stop before releasePlayer, so the client is notified
            // while the player is still assigned.
            override fun onStop() {
                exoPlayer?.setPlayWhenReady(false)
                videoCallback?.onStopped()
                releasePlayer()
            }

            // Returns true for every intent, including null or unrelated ones. Only
            // ACTION_MEDIA_BUTTON intents that carry a KeyEvent in EXTRA_KEY_EVENT reach
            // handleKeyCode.
            override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
                if (mediaButtonEvent != null && mediaButtonEvent.action == Intent.ACTION_MEDIA_BUTTON) {
                    val mediaButton =
                        mediaButtonEvent.extras?.getParcelable<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                    mediaButton?.let { handleKeyCode(it.keyCode) }
                }
                return true
            }

            private fun handleKeyCode(keyCode: Int) {
                // Only these four key codes are handled; any other code, including separate play
                // or pause keys, falls through and is ignored.
                when (keyCode) {
                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> onFastForward()
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE   -> {
                        exoPlayer?.let {
                            // Picks onPause or onPlay from the player's getPlayWhenReady() state; with no player the key is
                            // ignored.
                            if (it.playWhenReady) {
                                onPause()
                            } else {
                                onPlay()
                            }
                        }
                    }
                    KeyEvent.KEYCODE_MEDIA_REWIND       -> onRewind()
                    KeyEvent.KEYCODE_MEDIA_STOP         -> onStop()
                }
            }
        }

    /**
     * The key code doubles as the request code, so each action gets its own PendingIntent.
     * PendingIntent matching ignores extras, so with a shared code the four buttons would collapse
     * into one intent. Only an ACTION_DOWN event is attached.
     */
    fun createMediaButtonIntent(context: Context, keyCode: Int): PendingIntent {
        val intent = Intent(Intent.ACTION_MEDIA_BUTTON)
        intent.setPackage(context.packageName)
        intent.putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        return PendingIntent.getBroadcast(context, keyCode, intent, 0)
    }

    fun buildNotification(): NotificationCompat.Builder {
        val builder =
            NotificationCompat.Builder(this,
                LINUX_ACADEMY_NOTIFICATION_VIDEO_CHANNEL
            )


        // With no metadata, or with a missing title or artist key, both lines fall back to the
        // same fixed label.
        val title = currentMetaData?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: "Course Hub"
        builder.setContentTitle(title)
        val description = currentMetaData?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) ?: "Course Hub"
        builder.setContentText(description)

        builder.setSmallIcon(R.drawable.icon_pinehead_white)

        builder.addAction(
            NotificationCompat.Action(
                R.drawable.baseline_rewind_10_white,
                "Rewind",
                createMediaButtonIntent(this,
                    KeyEvent.KEYCODE_MEDIA_REWIND
                )

            )
        )
        // The icon reflects getPlayWhenReady() only at build time, so onPause and onPlay rebuild the notification after each
        // toggle; with no player it shows play.
        val playpauseId =
            exoPlayer?.let { player ->
                if (player.playWhenReady) {
                    R.drawable.exo_controls_pause
                } else {
                    R.drawable.exo_controls_play
                }
            }
                ?: run {
                    R.drawable.exo_controls_play
                }

        builder.addAction(
            NotificationCompat.Action(
                playpauseId,
                "Play/Pause",
                createMediaButtonIntent(this,
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                )
            )
        )
        builder.addAction(
            NotificationCompat.Action(
                R.drawable.baseline_forward_30_white,
                "Fast Forward",
                createMediaButtonIntent(this,
                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                )
            )
        )
        builder.addAction(
            NotificationCompat.Action(
                R.drawable.ic_close_white,
                "Close",
                createMediaButtonIntent(this,
                    KeyEvent.KEYCODE_MEDIA_STOP
                )
            )
        )
        builder.setContentIntent(videoIntentProvider.createPendingIntent())
        // The compact view shows action indexes 1 and 3. Going by the addAction order above (0
        // Rewind, 1 Play/Pause, 2 Fast Forward, 3 Close), these are Play/Pause and Close. The
        // session token is null when no session is set.
        builder.setStyle(
            androidx.media.app.NotificationCompat.MediaStyle().run { setShowActionsInCompactView(1,
                    3
                ) }.run { setMediaSession(mediaSession?.sessionToken) }
        )
        // Every updateNotification call reposts under the same id; alerting only once keeps those
        // reposts silent, and ongoing keeps the notification from being swiped away.
        builder.setOnlyAlertOnce(true)
        builder.setCategory("transport")
        builder.setOngoing(true)
        builder.setVisibility(1)
        builder.setLocalOnly(true)
        builder.setDefaults(0)

        // On API 23 and above, the drawable is drawn into an ARGB_8888 bitmap at its intrinsic
        // size for the large icon. Palette takes that bitmap's dark vibrant colour as the
        // background colour, falling back to colorPrimaryDark when there is no icon or no matching
        // swatch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_pinehead_white)

            val icon = drawable?.let {
                val width = drawable.intrinsicWidth
                val height = drawable.intrinsicHeight
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }

            val primaryDark = androidx.core.content.ContextCompat.getColor(this,
                R.color.colorPrimaryDark
            )

            builder.setLargeIcon(icon)
            builder.setColorized(true)
            builder.setColor(
                if (icon == null) {
                    primaryDark
                } else {
                    androidx.palette.graphics.Palette.from(icon).generate().getDarkVibrantColor(primaryDark)
                }
            )
        }

        return builder
    }

    fun setNotificationManager(notificationManager: NotificationManager) {
        this.notificationManager = notificationManager
    }

    /**
     * A null argument keeps the stored value, so a repeat call can change only the metadata. If no
     * player is passed and none is stored, the call does nothing: no session activation, no
     * metadata change and no foreground start.
     */
    fun startPlayback(
        exoPlayer: ExoPlayer?,
        callback: VideoCallback?,
        data: MediaMetadataCompat,
        videoIconRes: Int?
    ) {
        this.exoPlayer = exoPlayer ?: this.exoPlayer
        this.videoCallback = callback ?: this.videoCallback
        this.videoIconRes = videoIconRes ?: this.videoIconRes
        this.exoPlayerSuppliedByExternalSource = exoPlayer != null

        this.exoPlayer?.let {
            mediaSession?.run { setActive(true) }
            currentMetaData = data
            buildNotification().also { builder ->
                startForeground(VIDEO_NOTIFICATION_ID, builder.build())
                notification = builder
            }
        }
    }

    fun removeNotification() {
        notification = null
        stopForeground(true)
    }

    /**
     * The session and notification are torn down first, then the player is stopped. An owned
     * player is also released and cleared, while an external one stays in the field.
     */
    fun releasePlayer() {
        releaseMediaSession()
        removeNotification()
        exoPlayer?.let {
            it.stop()
            if (!exoPlayerSuppliedByExternalSource) {
                it.release()
            }
        }
        if (!exoPlayerSuppliedByExternalSource) {
            exoPlayer = null
        }
    }

    /**
     * Reposting under VIDEO_NOTIFICATION_ID replaces the foreground notification in place instead
     * of adding a second one.
     */
    fun updateNotification() {
        val notificationBuilder = buildNotification()
        notificationManager?.notify(VIDEO_NOTIFICATION_ID, notificationBuilder.build())
        notification = notificationBuilder
    }

    /**
     * The metadata is always stored for the next build, but the notification is rebuilt only while
     * one is showing, between startPlayback and removeNotification.
     */
    fun updateMetadata(metaData: MediaMetadataCompat) {
        this.currentMetaData = metaData
        if (notification != null) {
            updateNotification()
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        releasePlayer()
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * Every start intent goes to the media-button handler, which ignores anything that is not
     * ACTION_MEDIA_BUTTON. The restart policy is left to the Service default.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        mediaSessionCallback.onMediaButtonEvent(intent)
        return super.onStartCommand(intent, flags, startId)
    }
    companion object {
        const val LINUX_ACADEMY_NOTIFICATION_VIDEO_CHANNEL =
            "linux_academy_pinehead_video_notify"
        const val CHANNEL_NAME = "Video Player"
        const val VIDEO_NOTIFICATION_ID = 765831685
        /**
         * The buffer size is in bytes (16 * 1024 = 16384), and the other values are in
         * milliseconds.
         */
        const val BUFFER_SEGMENT_SIZE = 16 * 1024
        const val DEFAULT_MIN_BUFFER_MS = 5000
        const val DEFAULT_MAX_BUFFER_MS = 10000 * 1 // for video
        const val DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500 // for video
        const val DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2500  // for video
        const val DEFAULT_TARGET_BUFFER_BYTES = -1
    }
}
