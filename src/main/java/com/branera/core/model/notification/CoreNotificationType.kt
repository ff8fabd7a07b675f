/*
 * Holds one notification type record for Jackson, binding each nullable, null-defaulted property
 * to its JSON key and nesting the payload as CoreNotificationData.
 */
package com.branera.core.model.notification

import com.fasterxml.jackson.annotation.JsonProperty

data class CoreNotificationType(
    @get:JsonProperty("id")
    var id: String? = null,

    @get:JsonProperty("name")
    var name: String? = null,

    @get:JsonProperty("description")
    var description: String? = null,

    @get:JsonProperty("data")
    var data: CoreNotificationData? = null,

    @get:JsonProperty("url")
    var url: String? = null

)
