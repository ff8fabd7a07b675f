/*
 * Describes one lab task read from JSON, holding its nested server_tests entries as LabTaskTest
 * objects, with created_at parsed from a string by a custom Joda DateTime deserializer.
 */
package com.branera.branera.model.ca

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer

import java.util.ArrayList

import org.joda.time.DateTime

/**
 * Unlike the nullable fields, serverTests defaults to a new empty ArrayList for each instance, so
 * a payload without server_tests gives an empty list rather than null; the name key fills title.
 */
data class LabTask(
        @get:JsonProperty("id")
        var id                      : Int?               = null,
        @get:JsonProperty("lab_id")
        var labId                   : String?            = null,
        @get:JsonProperty("name")
        var title                   : String?            = null,
        @get:JsonProperty("explanation")
        var explanation             : String?            = null,
        @get:JsonProperty("created_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var createdAt               : DateTime?                 = null,
        @get:JsonProperty("disabled")
        var disabled                : Boolean?          = null,
        @get:JsonProperty("server_tests")
        var serverTests             : MutableList<LabTaskTest> = ArrayList()
)
