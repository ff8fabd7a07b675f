package app.playback.video.exo

import android.content.Context
import h.c.a.b.v

/**
 * Supplies the player; ExoPlayerProvider builds one instance and reuses it.
 */
interface PlayerProvider {

    fun release()

    fun createPlayer(context: Context): v
}
