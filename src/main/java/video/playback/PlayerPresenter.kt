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
     * @param   entityId        id of the entity to start
     * @param   autoPlay        if true, will immediately start playback
     * @param   view            the view to receive playback events
     * @param   forceReload     if set to true, will reload the video info
     */
    fun startPlayback(entityId : String, autoPlay: Boolean, view: PlayerView?, forceReload: Boolean)

    /**
     * Records the playback progress of an entity
     *
     * @param entityId      the entity id to record progress for
     * @param currentTime   the current time
     */
    fun saveProgress(entityId: String?, currentTime: Long)

    /**
     * Null when there is no current entity, so callers must check it before reading its URLs,
     * progress or duration. Playback state such as videoProgress and completed is read from the
     * entity this returns and is not kept separately by the presenter.
     */
    fun getCurrentEntity() : PlayableEntity?

    /**
     * Start playback of the current video
     */
    fun play(updatedEntity: PlayableEntity?, view: PlayerView?)

    /**
     * Contract that a view should implement to send/receive events from the connected presenter
     */
    interface PlayerView {
        /**
         * Callback for the presenter to report playback speed changes
         */
        fun onSpeedChanged(newSpeed: Float)

        /**
         * Callback for the presenter to report position changes.
         *
         * @param position the current video playback position
         */
        fun onPositionChanged(position: Int)

        /**
         * Callback for when Player's current entity has finished loading (metadata, etc)
         */
        fun onEntityLoaded(entity: PlayableEntity?)
    }
}
