/*
 * Models a notification that Jackson reads and writes: getter annotations map JSON keys to
 * properties, the three timestamp strings become Joda DateTime through
 * StringToDateTimeDeserializer, and status and link are left out of JSON. The receivers and links
 * lists start empty rather than null. The derived type is resolved from the nested type object's
 * id when present, otherwise from the flat type_id field.
 */
package com.branera.core.model.notification

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.core.model.CoreLink
import org.joda.time.DateTime

/**
 * As a data class, equals and hashCode cover every constructor property, including the
 * JSON-ignored status and link.
 */
data class CoreNotification(
    @get:JsonProperty("id")
    var id: String? = null,
    @get:JsonProperty("subject")
    var subject: String? = null,
    @get:JsonProperty("body")
    var body: String? = null,
    @get:JsonProperty("data")
    var data: CoreNotificationData? = null,
    @get:JsonProperty("deleted_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var deletedAt: DateTime? = null,
    @get:JsonProperty("created_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var createdAt: DateTime? = null,
    @get:JsonProperty("updated_at")
    @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
    var updatedAt: DateTime? = null,
    @get:JsonProperty("url")
    var url: String? = null,
    @get:JsonProperty("type")
    var coreType: CoreNotificationType? = null,
    @get:JsonProperty("type_id")
    var typeId: String? = null,
    @get:JsonProperty("receivers")
    val receivers: MutableList<CoreNotificationReceiver> = mutableListOf(),
    @get:JsonProperty("links")
    val links: MutableList<CoreLink> = mutableListOf(),

    @get:JsonIgnore
    var status: NotificationStatus? = null,
    @get:JsonIgnore
    var link: CoreLink? = null
) {
    /**
     * Uses coreType?.id when it is non-null and otherwise typeId, so getFromId receives null when
     * both are absent.
     */
    val type: NotificationType
        get() = NotificationType.getFromId(coreType?.id ?: typeId)
}
