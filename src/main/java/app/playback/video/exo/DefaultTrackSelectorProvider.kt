package app.playback.video.exo

import app.playback.settings.AppSettings

class DefaultTrackSelectorProvider(private val parameterManager: AppSettings) :
    TrackSelectorProvider {

    private var trackSelectorInternal: com.google.android.exoplayer2.trackselection.DefaultTrackSelector? = null

    override fun getTrackSelector(): com.google.android.exoplayer2.trackselection.DefaultTrackSelector {
        // Created on first call and then reused, so the player and the subtitle methods share one
        // selector.
        return trackSelectorInternal ?: createTrackSelector()
    }

    override fun isSubtitleEnabled(): Boolean {
        trackSelectorInternal?.let { selector ->
            selector.getCurrentMappedTrackInfo()?.let { mappedTrackInfo ->
                for (rendererIndex in 0 until mappedTrackInfo.getRendererCount()) {
                    // 3 is the text renderer type
                    if (mappedTrackInfo.getRendererType(rendererIndex) == 3) {
                        // Only the first text renderer is checked; false when there is no
                        // selector, no track info or no text renderer.
                        return !selector.getParameters().getRendererDisabled(rendererIndex)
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
            selector.getCurrentMappedTrackInfo()?.apply {
                for (i in 0 until getRendererCount()) {
                    // Every text renderer is updated, not only the first one as in
                    // isSubtitleEnabled.
                    if (getRendererType(i) == 3) {
                        selector.buildUponParameters().apply {
                            clearSelectionOverrides(i)
                            setRendererDisabled(i, enabled)
                            setPreferredTextLanguage("en")
                        }.let { selector.setParameters(it) }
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
            selector.getCurrentMappedTrackInfo()?.let { mappedTrackInfo ->
                (0 until mappedTrackInfo.getRendererCount()).forEach { rendererIndex ->
                    val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
                    if (rendererType == 3) {
                        val groups = mappedTrackInfo.getTrackGroups(rendererIndex)
                        repeat(groups.length) {
                            val group = groups.get(it)
                            repeat(group.length) { trackIndex ->
                                val format = group.getFormat(trackIndex)
                                if (format.sampleMimeType?.contains("vtt") == true) {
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

    private fun createTrackSelector(): com.google.android.exoplayer2.trackselection.DefaultTrackSelector {
        // The field is set first because setSubtitlesEnabled reads trackSelectorInternal and would
        // otherwise do nothing.
        return com.google.android.exoplayer2.trackselection.DefaultTrackSelector().also { selector ->
            trackSelectorInternal = selector
            toggleSubtitles()
        }
    }
}
