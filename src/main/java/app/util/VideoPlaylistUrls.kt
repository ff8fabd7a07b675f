/*
 * Builds an HLS playlist address from a video path by removing each ".mp4" and appending a SMIL
 * playlist suffix.
 */
package app.util

object VideoPlaylistUrls {
    fun buildPlaylistUrl(videoUri: String): String {
        // The removal covers the whole joined string, so "x/a.mp4" ends as
        // ".../x/a.smil/playlist.m3u8".
        return "https://video.example/vods3/_definst_/smil:box/cdnstore/".plus(videoUri)
            .replace(".mp4", "").plus(".smil/playlist.m3u8")
    }
}
