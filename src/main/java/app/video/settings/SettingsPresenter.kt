/*
 * Mediates between stored AppSettings video preferences and a SettingsView: it reads the stored
 * values, pushes them to the view, and writes user changes back. setSupportsPiP is the entry point
 * that refreshes every row. Because it calls loadSpeeds, it must run before
 * setDefaultPlaybackSpeed can map a position. The picture-in-picture row is shown only when PiP is
 * supported, the screen-off flag is set and the API level is O or above.
 */
package app.video.settings

import android.os.Build
import app.playback.settings.AppSettings
import com.branera.core.model.VideoPlaybackRate
import com.branera.core.model.param.ParameterType

class SettingsPresenter(
    private val parameterManager: AppSettings,
    private var view: SettingsView?
) {
    private var supportsPiP = false
    /**
     * Holds the value strings of VideoPlaybackRate.values() in enum order, so a spinner position
     * maps back to a rate. The list is empty until loadSpeeds runs.
     */
    private val speedArrayList: MutableList<String> = mutableListOf<String>()

    fun setSupportsPiP(supportPiP: Boolean) {
        supportsPiP = supportPiP
        refreshScreenOff()
        applyPictureInPicture()
        loadSpeeds()
        refreshAutoplay()
    }

    fun setAutoplay(autoplay: Boolean) {
        parameterManager.isAutoPlayNextVideo = autoplay
    }

    /**
     * position indexes speedArrayList, so calling this before loadSpeeds, or with an out-of-range
     * position, throws IndexOutOfBoundsException.
     */
    fun setDefaultPlaybackSpeed(position: Int) {
        parameterManager.saveStringParameter(
            ParameterType.DefaultVideoPlaybackSpeed,
            VideoPlaybackRate.getFromValue(speedArrayList[position]).value
        )

    }

    fun setScreenOffPlayback(playingWithScreenOffEnabled: Boolean) {
        parameterManager.isEnablePictureInPicture = playingWithScreenOffEnabled
    }

    /**
     * When called without an argument, the stored screen-off flag decides whether the row may
     * show.
     */
    fun applyPictureInPicture(playVideoWithScreenOn: Boolean = parameterManager.isPlayVideoWithScreenOff) {
        if (supportsPiP && playVideoWithScreenOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view?.showPictureInPicture(parameterManager.isEnablePictureInPicture)
        } else {
            view?.hidePictureInPicture()
            // Hiding also stores false for the picture-in-picture flag, so an option the user
            // cannot see is never left enabled.
            setScreenOffPlayback(false)
        }
    }

    fun onPictureInPictureToggled(playWithScreenOff: Boolean) {
        // The new value is stored first and then passed explicitly, so visibility follows the
        // toggle itself.
        parameterManager.isPlayVideoWithScreenOff = playWithScreenOff
        applyPictureInPicture(playWithScreenOff)
    }

    fun refreshAutoplay() {
        view?.setAutoplayChecked(parameterManager.isAutoPlayNextVideo)
    }

    fun refreshScreenOff() {
        view?.setScreenOffChecked(parameterManager.isPlayVideoWithScreenOff)
    }

    fun loadSpeeds() {
        val videoRates: Array<VideoPlaybackRate> = VideoPlaybackRate.values()
        val speedArrayList: MutableList<String> = speedArrayList
        speedArrayList.clear()
        for (playbackRate in videoRates) speedArrayList.add(playbackRate.value)
        // currentSpeed.ordinal is usable as a list index only because the list was filled in
        // values() order; for example, the third enum constant selects position 2.
        val currentSpeed: VideoPlaybackRate = VideoPlaybackRate.getFromValue(
            parameterManager.getStringParameter(ParameterType.DefaultVideoPlaybackSpeed).value
        )
        view?.showSpeeds(speedArrayList, currentSpeed.ordinal)
    }

    interface SettingsView {
        fun showPictureInPicture(enableScreenOffPlayback: Boolean)
        fun hidePictureInPicture()
        fun setScreenOffChecked(checked: Boolean)
        fun setAutoplayChecked(checked: Boolean)
        fun showSpeeds(speeds: List<String>, selectedItemPosition: Int)
    }
}
