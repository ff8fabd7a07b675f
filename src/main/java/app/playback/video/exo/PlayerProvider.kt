/*
 * Contract for getting an ExoPlayer for a context and releasing it.
 */
package app.playback.video.exo

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer

interface PlayerProvider {

    fun release()

    fun createPlayer(context: Context): ExoPlayer
}
