/*
 * Holds one user's preference for a notification type, with its delivery methods; Jackson reads
 * both timestamps through StringToDateTimeDeserializer.
 */
package com.branera.core.model.notification

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import org.joda.time.DateTime

/**
 * deliveryMethods is a val that defaults to an empty list, so it is never null. Code changes it by
 * mutating that list, not by replacing it.
 */
data class CoreNotificationPreference(
    @get:JsonProperty("id")
    var id: String? = null,
    @get:JsonProperty("created_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var createdAt: DateTime? = null,
    @get:JsonProperty("updated_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var updatedAt: DateTime? = null,
    @get:JsonProperty("type")
    var type: CoreNotificationType? = null,
    @get:JsonProperty("delivery_methods")
    val deliveryMethods: MutableList<CoreNotificationDeliveryMethod> = mutableListOf()
)
