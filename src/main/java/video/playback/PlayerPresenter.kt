package video.playback

import app.playback.host.Recyclable
import com.branera.core.model.video.PlayableEntity

/**
 * Interface for sending requests to the media player
 */
interface PlayerPresenter : Recyclable {

    /**
     * Find a PlayableEntity by id and start playback.
     *
     * @param   id                      id of the entity to start
     * @param   offlineOnly             if true, only a downloaded copy is played
     * @param   view                    the view to receive playback events
     * @param   forcePlayFromBeginning  if set to true, playback starts at the beginning
     */
    fun startLoadingPlayable(id: String, offlineOnly: Boolean, view: PlayerView?, forcePlayFromBeginning: Boolean)

    /**
     * Records the playback progress of an entity
     *
     * @param id            the entity id to record progress for
     * @param progress      the current time
     */
    fun saveVideoProgress(id: String?, progress: Long)

    /**
     * Null when there is no current entity, so callers must check it before reading its URLs,
     * progress or duration. Playback state such as videoProgress and completed is read from the
     * entity this returns and is not kept separately by the presenter.
     */
    val currentPlayable: PlayableEntity?

    /**
     * Start playback of the current video
     */
    fun loadPlayable(playable: PlayableEntity?, view: PlayerView?)

    /**
     * Contract that a view should implement to send/receive events from the connected presenter
     */
    interface PlayerView {
        /**
         * Callback for the presenter to report loading (decryption) progress, in percent
         */
        fun setProgress(progress: Float)

        /**
         * Callback for the presenter to report an error, as a string resource id
         */
        fun showError(resId: Int)

        /**
         * Callback for when Player's current entity has finished loading (metadata, etc)
         */
        fun onPlayableLoaded(playable: PlayableEntity?)
    }
}
