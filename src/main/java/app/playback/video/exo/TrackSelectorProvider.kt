package app.playback.video.exo

/**
 * In DefaultTrackSelectorProvider, subtitle calls do nothing until getTrackSelector has been
 * called.
 */
interface TrackSelectorProvider {

    fun getTrackSelector(): h.c.a.b.e1.d

    fun isSubtitleEnabled(): Boolean

    fun disableSubtitles()

    fun hasVttSubtitles(): Boolean

    fun enableSubtitles()

    fun toggleSubtitles()
}
