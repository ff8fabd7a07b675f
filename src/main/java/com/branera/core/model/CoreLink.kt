/*
 * CoreLink holds a link record that Jackson maps from id, link, notification_id, data and url.
 * parentId and order are ignored for JSON, so they stay null after deserialization unless code
 * assigns them.
 */
package com.branera.core.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.notification.CoreNotificationData

data class CoreLink(

    @get:JsonProperty("id")
    var id: String? = null,

    @get:JsonProperty("link")
    var link: String? = null,

    @get:JsonProperty("notification_id")
    var notificationId: String? = null,

    @get:JsonProperty("data")
    var data: CoreNotificationData? = null,

    @get:JsonProperty("url")
    var url: String? = null,

    @JsonIgnore
    var parentId: String? = null,

    @JsonIgnore
    var order: Int? = null
)
