package app.cast.provider

import android.content.Context
import com.google.android.exoplayer2.ext.cast.CastPlayer

/**
 * Both getters may return null, so callers must handle a missing cast context or player.
 */
interface CastContextProvider {

    /**
     * Creates or returns a cast context tied to the given [context]
     */
    fun getCastContext(context: Context?, refresh: Boolean = false): com.google.android.gms.cast.framework.CastContext?

    /**
     * Creates or returns a cast player tied to the given [context], when
     * a cast context is available.
     */
    fun getCastPlayer(context: Context?): CastPlayer?
}
