/*
 * Contract for a shared DefaultTrackSelector, plus queries and switches for the state of its
 * subtitle (text) renderers.
 */
package app.playback.video.exo

interface TrackSelectorProvider {

    fun getTrackSelector(): com.google.android.exoplayer2.trackselection.DefaultTrackSelector

    fun isSubtitleEnabled(): Boolean

    fun disableSubtitles()

    fun hasVttSubtitles(): Boolean

    fun enableSubtitles()

    fun toggleSubtitles()
}
