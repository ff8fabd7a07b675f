/*
 * Where a video and its subtitles are fetched from; either URL may be null.
 */
package video.source

interface VideoSource {
    val videoUrl: String?
    val subtitleUrl: String?
}
