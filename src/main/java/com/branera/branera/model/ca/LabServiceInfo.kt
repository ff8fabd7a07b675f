/*
 * Holds per-lab service settings read from JSON, with snake_case keys mapped onto Kotlin
 * properties and the instant_lab and pooled flags sent through a string-to-boolean deserializer.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToBooleanDeserializer

/**
 * Each property is nullable with a null default, so a missing key leaves null; avgStartTime stays
 * a String even though its key names seconds.
 */
data class LabServiceInfo(
    @get:JsonProperty("average_start_seconds")
    var avgStartTime : String?        = null,
    @get:JsonProperty("client_type")
    var clientType : String?          = null,
    @get:JsonProperty("instant_lab")
    @get:JsonDeserialize(using = StringToBooleanDeserializer::class)
    var instantLab : Boolean?         = null,
    @get:JsonProperty("max_run_minutes")
    var maxRunTimeMinutes : Int?      = null,
    @get:JsonProperty("pooled")
    @get:JsonDeserialize(using = StringToBooleanDeserializer::class)
    var poooled : Boolean?            = null
)
