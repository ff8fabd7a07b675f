/*
 * Owns a single DefaultTrackSelector, made on first request, and drives subtitle state by
 * rewriting its parameters for text renderers. enableSubtitles and disableSubtitles also store the
 * choice in AppSettings. toggleSubtitles reapplies that stored choice and is also called when the
 * selector is created. Until the selector exists and has mapped track info, the subtitle methods
 * change nothing on the selector and the queries return false.
 */
package app.playback.video.exo

import app.playback.settings.AppSettings
import com.google.android.exoplayer2.C

class DefaultTrackSelectorProvider(private val parameterManager: AppSettings) :
    TrackSelectorProvider {

    private var trackSelectorInternal: com.google.android.exoplayer2.trackselection.DefaultTrackSelector? = null

    override fun getTrackSelector(): com.google.android.exoplayer2.trackselection.DefaultTrackSelector {
        // createTrackSelector stores the new selector in the field, so every later call returns
        // that same instance.
        return trackSelectorInternal ?: createTrackSelector()
    }

    override fun isSubtitleEnabled(): Boolean {
        trackSelectorInternal?.let { selector ->
            selector.getCurrentMappedTrackInfo()?.let { mappedTrackInfo ->
                for (rendererIndex in 0 until mappedTrackInfo.getRendererCount()) {
                    // Only the first text renderer decides the answer; with no text renderer, the
                    // loop ends and false is returned.
                    if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                        return !selector.getParameters().getRendererDisabled(rendererIndex)
                    }
                }
            }
        }
        return false
    }

    override fun enableSubtitles() {
        setSubtitlesDisabled(false)
        // The stored setting is written even when no tracks are mapped yet, so it still takes
        // effect through toggleSubtitles later.
        parameterManager.setEnableSubtitles(true)
    }

    /**
     * Applies the flag to every text renderer. Each pass starts from the selector's current
     * parameters, so changes made for earlier renderers in the loop are kept.
     */
    private fun setSubtitlesDisabled(disabled: Boolean) {
        trackSelectorInternal?.let { selector ->
            selector.getCurrentMappedTrackInfo()?.apply {
                for (i in 0 until getRendererCount()) {
                    if (getRendererType(i) == C.TRACK_TYPE_TEXT) {
                        selector.buildUponParameters().apply {
                            // Clearing overrides drops any manual track choice for this renderer,
                            // so the preferred-language rule below picks the track.
                            clearSelectionOverrides(i)
                            setRendererDisabled(i, disabled)
                            setPreferredTextLanguage("en")
                        }.let { selector.setParameters(it) }
                    }
                }
            }
        }
    }

    override fun toggleSubtitles() {
        // The new state comes from the stored setting, not from isSubtitleEnabled: a stored true
        // gives disabled = false.
        setSubtitlesDisabled(!parameterManager.isEnableSubtitles())
    }

    override fun disableSubtitles() {
        setSubtitlesDisabled(true)
        parameterManager.setEnableSubtitles(false)
    }

    /**
     * Checks the tracks of the text renderers for "vtt" in their MIME type.
     */
    override fun hasVttSubtitles(): Boolean {
        trackSelectorInternal?.let { selector ->
            selector.getCurrentMappedTrackInfo()?.let { mappedTrackInfo ->
                (0 until mappedTrackInfo.getRendererCount()).forEach { rendererIndex ->
                    val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
                    if (rendererType == C.TRACK_TYPE_TEXT) {
                        val groups = mappedTrackInfo.getTrackGroups(rendererIndex)
                        // Walks every track of every group of each text renderer and stops at the
                        // first match.
                        repeat(groups.length) {
                            val group = groups.get(it)
                            repeat(group.length) { trackIndex ->
                                val format = group.getFormat(trackIndex)
                                // A substring check: for example "text/vtt" matches. A null MIME
                                // type counts as no match.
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
        // The field is set first because setSubtitlesDisabled reads trackSelectorInternal and would
        // otherwise do nothing.
        return com.google.android.exoplayer2.trackselection.DefaultTrackSelector().also { selector ->
            trackSelectorInternal = selector
            toggleSubtitles()
        }
    }
}
