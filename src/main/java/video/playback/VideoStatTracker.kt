/*
 * Turns player position callbacks into video view stats. onPositionUpdate works out which 5-second
 * checkpoint the playhead is in and posts a stat each time that checkpoint changes. onSeekPosition
 * posts the part of a checkpoint watched before a seek. Each stat is built from the current
 * VideoInfo, held as the presenter's view, and nothing is posted while that is null. reset must be
 * called with the next video's info before its updates arrive, because checkpoint, position and
 * duration otherwise carry over.
 */
package video.playback

import app.playback.settings.AppSettings
import app.player.request.misc.MiscRequest
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.sync.stats.command.StatsCommandBuilder
import com.branera.core.model.stats.VideoStat
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import java.util.UUID
import kotlin.math.roundToLong

/**
 * Tracks the current video playback status and reports that information as video stats.
 * The presenter should be reset with a new video after they've moved onto the next one.
 */
class VideoStatTracker(
    view: VideoStatTracker.VideoInfo?, serviceProvider: SyncServiceProvider, coroutineContextProvider: CoroutineContextProvider,
    parameterManager: AppSettings,
    private val postVideoStatCommandBuilder: StatsCommandBuilder
) : BasePresenter<VideoStatTracker.VideoInfo>(serviceProvider, view, coroutineContextProvider) {

    private var checkpoint = 0
    /**
     * Milliseconds credited to the next stat; it starts at one full checkpoint.
     */
    private var timeViewed = DEFAULT_CHECKPOINT_DURATION
    private val userId = parameterManager.getLastKnownUserUuid()
    private var duration = 0L
    private var lastPosition = 0L
    private var seeking = false

    init {
        reset(null)
    }

    /**
     * Takes the milliseconds into the current checkpoint from the seek position, or from the last
     * known position when none is given. It increments checkpoint and posts if the result exceeds
     * 50 ms; for example, a last position of 12300 gives 2300 ms, which is posted. It then marks a
     * seek so the next position update does not post, and sets timeViewed to what is left of a
     * checkpoint after the duration's remainder.
     */
    fun onSeekPosition(
        position: Long?, videoDuration: Long
    ) {
        timeViewed = (position ?: lastPosition) % DEFAULT_CHECKPOINT_DURATION
        checkpoint++
        if (timeViewed > TIME_VIEWED_DIF) {
            postStat()
        }
        seeking = true
        timeViewed = DEFAULT_CHECKPOINT_DURATION - (videoDuration % DEFAULT_CHECKPOINT_DURATION)
    }

    fun onPositionUpdate(
        position: Long,
        videoDuration: Long
    ) {
        if (position == 0L && videoDuration == 0L) return
        val oldCheckpoint = checkpoint
        // Example: position 12300 gives floor(2.46) = 2.
        val newCheckpoint = Math.floor(position.toFloat() / DEFAULT_CHECKPOINT_DURATION).toInt()
        checkpoint = newCheckpoint
        lastPosition = position
        duration = videoDuration
        // Posts only on entering a new checkpoint after the first, and not on the first update
        // after a seek; that update only re-syncs the checkpoint.
        if (newCheckpoint > 0 && newCheckpoint != oldCheckpoint && !seeking) {
            postStat()
            timeViewed = DEFAULT_CHECKPOINT_DURATION.toDouble()
        }
        seeking = false
    }

    fun postStat() {
        view?.let {
            executeStatsHandler(
                MiscRequest(), postVideoStatCommandBuilder.buildCommand(
                    createVideoStat(
                        it
                    )
                )
            )
        }
    }

    fun createVideoStat(
        entityMetadata: VideoInfo
    ): VideoStat {
        // Converts milliseconds to seconds, truncating the duration and rounding timeViewed, so
        // 2300 ms becomes 2.
        return VideoStat(
            UUID.randomUUID().toString(),
            eventType = "LA.video.view",
            timeStamp = DateTime.now(),
            checkPoint = checkpoint,
            videoId = entityMetadata.videoId,
            videoDuration = duration / 1000,
            timeViewed = (timeViewed / 1000).roundToLong(),
            page = "",
            userId = userId,
            orgId = "0",
            offline = entityMetadata.offline,
            syncing = false
        )
    }

    fun reset(entity: VideoInfo?) {
        view = entity
        checkpoint = 0
        timeViewed = DEFAULT_CHECKPOINT_DURATION
        duration = 0
        seeking = false
        lastPosition = 0
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: MiscRequest) {
    }

    /**
     * Contract for passing information of a video into the presenter
     */
    interface VideoInfo {
        val videoId: String
        val offline: Boolean
    }

    companion object {
        /**
         * Positions and durations are in milliseconds, as the division by 1000 into seconds shows.
         */
        const val DEFAULT_CHECKPOINT_DURATION = 5000.0
        const val TIME_VIEWED_DIF = 50
    }
}
