package com.branera.core.model.video

import androidx.annotation.Keep
import com.google.android.exoplayer2.util.Util

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
data class CoreMediaEntity (
    var remoteUri: String?,
    val localUri: String?,
    val mediaProgress: Int?,
    val name: String?
){

    companion object {
        /**
         * Builds a media entity from the urls, progress and title of a playable entity.
         */
        fun getFrom(entity: PlayableEntity) : CoreMediaEntity =
             CoreMediaEntity(entity.remoteUrl, entity.localUrl, entity.videoProgress, entity.title)
    }

    /**
     * A null uri is passed on as an empty string; types outside 0 to 3 give null.
     */
    val localMimeType: CoreMimeType? get() = getMimeTypeFor(Util.inferContentType(localUri ?: ""))
    /**
     * remoteUri is mutable, so this is recomputed on each read from the current value.
     */
    val remoteMimeType : CoreMimeType? get() = getMimeTypeFor(Util.inferContentType(remoteUri ?: ""))

    // Maps the player's inferred content type (0 dash, 1 smooth streaming, 2 hls, 3 other) to a mime type.
    private fun getMimeTypeFor(type: Int) : CoreMimeType? {
        return when (type) {
            0 -> CoreMimeType.MIME_TYPE_DASH
            1 -> CoreMimeType.MIME_TYPE_SS
            2 -> CoreMimeType.MIME_TYPE_HLS
            3 -> CoreMimeType.MIME_TYPE_VIDEO_MP4
            else -> null
        }
    }
    /**
     * value holds the mime string each type stands for.
     */
    enum class CoreMimeType( val value: String) {
        MIME_TYPE_DASH("application/dash+xml"),
        MIME_TYPE_HLS("application/x-mpegURL"),
        MIME_TYPE_SS("application/vnd.ms-sstr+xml"),
        MIME_TYPE_VIDEO_MP4("video/mp4")
    }
}
