/*
 * Playback states; isPlaying counts BUFFERING as playing as well as PLAYING.
 */
package com.branera.core.model

enum class VideoPlaybackState {
    PLAYING,
    PAUSED,
    BUFFERING,
    IDLE;

    companion object {
        fun isPlaying(state: VideoPlaybackState): Boolean {
            return state == PLAYING || state == BUFFERING
        }
    }
}
