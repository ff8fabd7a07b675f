package video.playback

import com.branera.core.model.video.PlayableEntity
import org.joda.time.DateTime

/**
 * Model representation of a playable entity
 */
class PlayableEntityModel(
    override var remoteUrl: String? = null,
    override var localUrl: String? = null,
    override var remoteSubtitleUrl: String? = null,
    override var localSubtitleUrl: String? = null,
    override var videoProgress: Int? = null,
    override var duration: Long? = null,
    override var completed: Boolean = false,
    override var id: String? = null,
    override var title: String? = null,
    override var subTitle: String? = null,
    override var description: String? = null,
    override var createdAt: DateTime? = null,
    override var updatedAt: DateTime? = null,
    override var deletedAt: DateTime? = null
) : PlayableEntity
