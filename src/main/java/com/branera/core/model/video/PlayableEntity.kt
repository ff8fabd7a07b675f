/*
 * Adds playback state and local and remote media and subtitle URLs to base content;
 * CoreMediaEntity.getFrom copies the URLs, progress and title.
 */
package com.branera.core.model.video

import com.branera.core.model.BaseContentEntity

interface PlayableEntity: BaseContentEntity{
    var duration: Long?
    var videoProgress : Int?
    var completed: Boolean
    var localUrl : String?
    var localSubtitleUrl: String?
    var remoteUrl : String?
    var remoteSubtitleUrl: String?
}
