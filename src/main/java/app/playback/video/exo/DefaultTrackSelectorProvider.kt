package app.playback.video.exo

import app.playback.settings.AppSettings

class DefaultTrackSelectorProvider(private val parameterManager: AppSettings) :
    TrackSelectorProvider {

    private var trackSelectorInternal: h.c.a.b.e1.d? = null

    override fun getTrackSelector(): h.c.a.b.e1.d {
        // Created on first call and then reused, so the player and the subtitle methods share one
        // selector.
        return trackSelectorInternal ?: createTrackSelector()
    }

    override fun isSubtitleEnabled(): Boolean {
        trackSelectorInternal?.let { selector ->
            selector.g()?.let { mappedTrackInfo ->
                for (rendererIndex in 0 until mappedTrackInfo.c()) {
                    // 3 is the text renderer type
                    if (mappedTrackInfo.d(rendererIndex) == 3) {
                        // Only the first text renderer is checked; false when there is no
                        // selector, no track info or no text renderer.
                        return !selector.w().g(rendererIndex)
                    }
                }
            }
        }
        return false
    }

    override fun disableSubtitles() {
        setSubtitlesEnabled(false)
        parameterManager.setEnableSubtitles(true)
    }

    private fun setSubtitlesEnabled(enabled: Boolean) {
        trackSelectorInternal?.let { selector ->
            selector.g()?.apply {
                for (i in 0 until c()) {
                    // Every text renderer is updated, not only the first one as in
                    // isSubtitleEnabled.
                    if (d(i) == 3) {
                        selector.m().apply {
                            c(i)
                            f(i, enabled)
                            e("en")
                        }.let { selector.M(it) }
                    }
                }
            }
        }
    }

    override fun toggleSubtitles() {
        // The new state comes from the stored setting, not from isSubtitleEnabled: a stored true
        // gives enabled = false.
        setSubtitlesEnabled(!parameterManager.isEnableSubtitles())
    }

    override fun enableSubtitles() {
        setSubtitlesEnabled(true)
        parameterManager.setEnableSubtitles(false)
    }

    /**
     * Checks the tracks of the text renderers for "vtt" in their MIME type.
     */
    override fun hasVttSubtitles(): Boolean {
        // Scans every track of every text renderer and stops at the first format whose n contains
        // "vtt".
        trackSelectorInternal?.let { selector ->
            selector.g()?.let { mappedTrackInfo ->
                (0 until mappedTrackInfo.c()).forEach { rendererIndex ->
                    val rendererType = mappedTrackInfo.d(rendererIndex)
                    if (rendererType == 3) {
                        val groups = mappedTrackInfo.e(rendererIndex)
                        repeat(groups.c) {
                            val group = groups.a(it)
                            repeat(group.c) { trackIndex ->
                                val format = group.a(trackIndex)
                                if (format.n?.contains("vtt") == true) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    private fun createTrackSelector(): h.c.a.b.e1.d {
        // The field is set first because setSubtitlesEnabled reads trackSelectorInternal and would
        // otherwise do nothing.
        return h.c.a.b.e1.d().also { selector ->
            trackSelectorInternal = selector
            toggleSubtitles()
        }
    }
}
