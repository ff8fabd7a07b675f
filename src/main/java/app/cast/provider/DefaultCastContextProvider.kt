/*
 * Lazily creates and caches one Cast context and one CastPlayer built on it. getCastPlayer goes
 * through getCastContext, so the player uses the cached context. A refresh drops only the cached
 * context and leaves an existing player in place. When the context is null, Play Services are
 * unavailable, or creation throws, both getters return null and nothing is cached, so the next
 * call tries again.
 */
package app.cast.provider

import android.content.Context
import android.util.Log
import app.logging.Logger
import app.util.AppUtils
import com.google.android.exoplayer2.ext.cast.CastPlayer

class DefaultCastContextProvider(private val logger: Logger) : CastContextProvider {

    private var castContext: com.google.android.gms.cast.framework.CastContext? = null
    private var castPlayer: CastPlayer? = null

    override fun getCastContext(context: Context?, refresh: Boolean): com.google.android.gms.cast.framework.CastContext? {
        if (refresh) {
            castContext = null
        }
        // Only a non-null result is stored, so a failed attempt is retried on every later call.
        return castContext ?: createCastContext(context)?.also {
            castContext = it
        }
    }

    override fun getCastPlayer(context: Context?): CastPlayer? =
        castPlayer ?: createCastPlayer(context)?.also {
            castPlayer = it
        }

    private fun createCastPlayer(context: Context?): CastPlayer? =
        getCastContext(context)?.let { CastPlayer(it) }

    private fun createCastContext(context: Context?): com.google.android.gms.cast.framework.CastContext? {
        return try {
            if (context != null && AppUtils.isPlayServicesAvailable(context)) {
                com.google.android.gms.cast.framework.CastContext.getSharedInstance(context)
            } else {
                null
            }
        } catch (e: RuntimeException) {
            val stack = Log.getStackTraceString(e)
            logger.logError("Video4CastPlayerProvider", e, stack)
            null
        }
    }

}
