/*
 * Holds one notification delivery method as a mutable bean whose fields all default to null;
 * Jackson skips typeId when mapping it to JSON.
 */
package com.branera.core.model.notification

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class CoreNotificationDeliveryMethod(
    @get:JsonProperty("id")
    var id: String? = null,
    @get:JsonProperty("name")
    var name: String? = null,
    @get:JsonProperty("description")
    var description: String? = null,
    @get:JsonProperty("selected")
    var selected: Boolean? = null,
    @get:JsonIgnore
    var typeId: String? = null)
