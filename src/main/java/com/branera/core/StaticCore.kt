/*
 * Holds app-wide constants: a table of download limit tiers with one chosen tier, key strings,
 * color resource ids and a primary blue that is resolved once and then cached. Callers read the
 * limits through the exposed values or getters. They obtain colors through getPrimaryBlue and
 * white, which fall back to fixed values when no Context can be found.
 */
package com.branera.core

import android.content.Context
import android.graphics.Color

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.branera.branera.R

object StaticCore {

    @Keep
    enum class DownloadLimits(val count: Int, val seconds: Int) {

        DEBUG(15, 13500),
        FIRST  (175, 129600),
        SECOND (195, 144000),
        THIRD  (235, 172800),
        FOURTH (295, 216000),
        FIFTH  (350, 259200),
    }

    const val RSA_PUBLIC_KEY = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAzJJ3YrkMqFo8e7DHZ+0qjgPLIYcyUePVo56hFYnF+814F/BHwmvOTqDhTLNyi9fysVKeukG7PdT585MTCCkRi/huJUwW5DUaTY6saTPp8qYNvTMeO1tG0j0FU8CaWkpUWwiyE+VxwNSAefDYWctoXAK0hQxbIakIRxa8DN59qbADDxnQq0uf/5BE5j1tj/UcZMpfgvDlsc324J8BjMJdlP9XotlsnXSpVwky0vewGKANw256YdYcZ5cQPObrSBufRaTPgl0np0qIjLGAbgjXUGefsJsz9uF93PvBYOvh43nEQx0zcIoaB4KreLe6o4PHhlHzIcZkl4DLXt8zbkMf/PS7vzrXllzrmHXVxCMN6qmnNdXK9g+joq3yLzBRD8KyhkLRJ9MFpo4KPNB3UgogWso8+goGjLqxjiiZREd9VvLP5Gg6Px+42EaSY5hpV9+FLSxs5D2u+/6Zn1Pgncp4b5l2MMDLX71gh7OvMdOHnAOZ8XQxg2Z+4sErkzOnS45jxrcP/uEnAf3xogcFk/l1Dt2ZKWJ4eCsbSAL0EDSr/p9afQUkW6C00CSKEyMigInBaMvZ8+LzoTfzx4UbS9xkm7aOC3DUgqP2J7BqAex0z7iNhUq31AODi4lew1KnjzIhACfaX9eu6Tq6aOKIWKQa/XZ2nnjFP+31k1UXQhgVkmMCAwEAAQ=="

    const val RSA_TAG_PUBLIC_KEY = "com.branera.branera.PublicKey"

    const val AES_VIDEOS_KEY = "REPLACE_WITH_AES_VIDEOS_KEY"

    // First Config:  175 Videos, 36 Hours of Content

    // Second Config:   195 videos,  40 hours of content

    // Third Config:    235 Videos, 48 Hours of Content

    // Fourth Config:   295 Videos, 60 Hours of Content

    // Fifth Config:    350 Videos, 72 Hours of Content


    private val CURRENT_LIMIT = DownloadLimits.FIFTH

    /**
     * With CURRENT_LIMIT set to FIFTH, these are 350 and 259200. Changing CURRENT_LIMIT is enough
     * to switch every limit value and getter below.
     */
    val VIDEO_DOWNLOAD_COUNT_LIMIT = CURRENT_LIMIT.count
    val VIDEO_DOWNLOAD_LENGTH_LIMIT_SECONDS = CURRENT_LIMIT.seconds
    val downloadCountLimit get() = VIDEO_DOWNLOAD_COUNT_LIMIT
    val downloadLengthLimitSeconds get() = VIDEO_DOWNLOAD_LENGTH_LIMIT_SECONDS

    val primaryBlueRes = R.color.learning_center_primary_blue
    val primaryBlueDarkRes = R.color.learning_center_primary_blue_dark
    val primaryTextRes = R.color.white

    /**
     * Holds the first color that getPrimaryBlue returns. If that first call had no usable context,
     * the parsed fallback is cached and kept even when a context is passed later.
     */
    private var resolvedBlue:Int? = null
    private var resolvedDarkBlue:Int?  = null

    /**
     * Checks the cache before any lookup, so the context argument matters only on the first call.
     */
    fun getPrimaryBlue(context: Context?): Int = resolvedBlue ?: resolveColor(
            context,
            primaryBlueRes,
            "#29485B"
        ).also {
            resolvedBlue = it
        }

    val white:Int
        /**
         * -1 is the ARGB int 0xFFFFFFFF, which is opaque white (the same value as Color.WHITE).
         * The JvmName lets Java callers call white().
         */
        @JvmName("white") get() = -1

    fun getWhite() = white

    /**
     * Uses the given context, or else the application instance when context is null.
     */
    private fun resolveColor(context: Context?, colorRes:Int, fallaback:String):Int {
        val ctx = context ?: CoreApplication.getInstance()
        // The hex fallback is parsed only when neither context is available. Otherwise the
        // resource is looked up through ContextCompat.
        return ctx?.let { ContextCompat.getColor(it, colorRes) } ?: Color.parseColor(fallaback)
    }

}
