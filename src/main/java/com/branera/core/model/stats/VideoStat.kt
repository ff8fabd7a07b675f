/*
 * Holds one video viewing checkpoint; the getter annotations make Jackson rename most fields
 * (videoID, orgID, source) and leave out id, timeStamp, offline and syncing.
 */
package com.branera.core.model.stats

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import org.joda.time.DateTime

data class VideoStat(
    @get:JsonIgnore var id: String,
    @get:JsonProperty("source") var eventType: String,
    @get:JsonIgnore var timeStamp: DateTime,
    @get:JsonProperty("checkpoint") var checkPoint: Int,
    @get:JsonProperty("videoID") var videoId: String,
    @get:JsonProperty("videoDuration") var videoDuration: Long,
    @get:JsonProperty("timeViewed") var timeViewed: Long,
    @get:JsonProperty("page") var page: String,
    @get:JsonProperty("userID") var userId: String,
    @get:JsonProperty("orgID") var orgId: String,
    @get:JsonIgnore var offline: Boolean,
    @get:JsonIgnore var syncing: Boolean
) {
    /**
     * Millis since the Unix epoch, recomputed from timeStamp on each read; as a public getter
     * without JsonIgnore, Jackson also writes it as epoch.
     */
    val epoch : Long
        get() = timeStamp.millis
}
