package app.playback.video.exo

import android.content.Context
import h.c.a.b.g1.f_2
import h.c.a.b.g1.m_2
import h.c.a.b.g1.n_2
import h.c.a.b.r0
import h.c.a.b.s
import h.c.a.b.u
import h.c.a.b.v
import h.c.a.b.w

class ExoPlayerProvider(private val trackSelectorProvider: TrackSelectorProvider) :
    PlayerProvider {

    companion object {

        /**
         * In milliseconds: the minimum 5000 (5 s) stays below the maximum 10000 (10 s); both
         * playback thresholds are 2500 (2.5 s).
         */
        const val DEFAULT_MIN_BUFFER_MS: Int = 5000

        const val DEFAULT_MAX_BUFFER_MS: Int = 10000

        const val DEFAULT_BUFFER_FOR_PLAYBACK_MS: Int = 2500

        const val DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS: Int = 2500

        const val DEFAULT_TARGET_BUFFER_BYTES: Int = -1

        /**
         * 16384 bytes, that is 16 KiB.
         */
        const val BUFFER_SEGMENT_SIZE: Int = 16384
    }

    private var exoPlayer: r0? = null

    private var bandwidthMeter: f_2? = null

    override fun release() {
        // The reference is kept after release, so createPlayer keeps returning this same instance.
        exoPlayer?.apply {
            d0()
            stop()
        }
    }

    override fun createPlayer(context: Context): v =
        exoPlayer ?: buildExoPlayer(context)

    private fun buildExoPlayer(context: Context): r0 {

        val extensionRenderer = u(context).apply {
            i(2)
        }

        // The same meter goes to the player and is stored in the field below.
        val bandwidthMeter = n_2.b(context).a()

        val loadControl = s.a().apply {
            e(DEFAULT_TARGET_BUFFER_BYTES)
            d(true)

            // Buffer durations used when starting or rebuffering video.
            c(
                DEFAULT_MIN_BUFFER_MS,
                DEFAULT_MAX_BUFFER_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            )

            b(m_2(true, BUFFER_SEGMENT_SIZE))
        }.a()

        return w.a(
            /* context = */ context,
            /* renderersFactory = */ extensionRenderer,
            /* trackSelector = */ trackSelectorProvider.getTrackSelector(),
            /* loadControl = */ loadControl,
            /* drmSessionManager = */ null,
            /* bandwidthMeter = */ bandwidthMeter
        ).apply {
            // Qualified because the local val of the same name shadows the field.
            this@ExoPlayerProvider.bandwidthMeter = bandwidthMeter
            exoPlayer = this
        }
    }
}
