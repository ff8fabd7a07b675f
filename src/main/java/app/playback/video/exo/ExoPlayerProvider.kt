/*
 * Builds and caches one SimpleExoPlayer with a custom renderers factory, bandwidth meter, load
 * control and the track selector from the injected provider. createPlayer returns the cached
 * player until release clears it. The next call then builds a fresh player, which asks the
 * provider for its track selector again. The buffering settings come from the companion constants.
 */
package app.playback.video.exo

import android.content.Context
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer

class ExoPlayerProvider(private val trackSelectorProvider: TrackSelectorProvider) :
    PlayerProvider {

    companion object {

        /**
         * Together with the next three values these are the durations, in milliseconds, passed to
         * setBufferDurationsMs below.
         */
        const val DEFAULT_MIN_BUFFER_MS: Int = 5000

        const val DEFAULT_MAX_BUFFER_MS: Int = 10000

        const val DEFAULT_BUFFER_FOR_PLAYBACK_MS: Int = 2500

        const val DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS: Int = 2500

        const val DEFAULT_TARGET_BUFFER_BYTES: Int = -1

        /**
         * Size in bytes of each buffer allocation handed out by the allocator.
         */
        const val BUFFER_SEGMENT_SIZE: Int = 16384
    }

    private var exoPlayer: SimpleExoPlayer? = null

    private var bandwidthMeter: BandwidthMeter? = null

    override fun release() {
        exoPlayer?.apply {
            release()
            stop()
        }
        // A released player plays nothing: the next screen gets a new one.
        exoPlayer = null
    }

    /**
     * Returns the cached player when one exists, so the context is used only for the first build
     * after a release.
     */
    override fun createPlayer(context: Context): ExoPlayer =
        exoPlayer ?: buildExoPlayer(context)

    private fun buildExoPlayer(context: Context): SimpleExoPlayer {

        val extensionRenderer = DefaultRenderersFactory(context).apply {
            setExtensionRendererMode(2)
        }

        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

        val loadControl = DefaultLoadControl.Builder().apply {
            setTargetBufferBytes(DEFAULT_TARGET_BUFFER_BYTES)
            // Lets the duration thresholds decide buffering even when a byte target is also set.
            setPrioritizeTimeOverSizeThresholds(true)

            // Buffer durations used when starting or rebuffering video.
            setBufferDurationsMs(
                DEFAULT_MIN_BUFFER_MS,
                DEFAULT_MAX_BUFFER_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            )

            // The first argument makes the allocator trim its memory when it is reset.
            setAllocator(DefaultAllocator(true, BUFFER_SEGMENT_SIZE))
        }.build()

        return SimpleExoPlayer.Builder(
            /* context = */ context,
            /* renderersFactory = */ extensionRenderer
        ).setTrackSelector(
            /* trackSelector = */ trackSelectorProvider.getTrackSelector()
        ).setLoadControl(
            /* loadControl = */ loadControl
        ).setBandwidthMeter(
            /* bandwidthMeter = */ bandwidthMeter
        ).build().apply {
            // The local bandwidthMeter shadows the field, so the field is qualified explicitly.
            this@ExoPlayerProvider.bandwidthMeter = bandwidthMeter
            exoPlayer = this
        }
    }
}
