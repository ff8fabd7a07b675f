/*
 * Maps one notification receiver record from JSON, parsing both timestamps through
 * StringToDateTimeDeserializer. The status property turns the nested coreStatus into a
 * NotificationStatus.
 */
package com.branera.core.model.notification

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * The JSON key "status" fills coreStatus, not the status property declared in the body.
 */
data class CoreNotificationReceiver(
    @get:JsonProperty("id")
    var id: String? = null,
    @get:JsonProperty("user_id")
    var userId: String? = null,
    @get:JsonProperty("status")
    var coreStatus: CoreNotificationStatus? = null,
    @get:JsonProperty("created_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var createdAt: DateTime? = null,
    @get:JsonProperty("updated_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var updatedAt: DateTime? = null,
    @get:JsonProperty("notification_id")
    var notificationId: String? = null,
    @get:JsonProperty("url")
    var url: String? = null
) {

    /**
     * Recomputed on every read, with no stored value. When coreStatus is null, getFromId receives
     * null, and that method decides the result.
     */
    val status: NotificationStatus
        get() = NotificationStatus.getFromId(coreStatus?.id)
}
