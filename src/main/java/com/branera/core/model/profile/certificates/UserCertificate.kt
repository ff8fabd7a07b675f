/*
 * Holds one certificate a user has earned, with the nested certificate type object read from the
 * "certificate" key and Joda timestamps parsed by StringToDateTimeDeserializer.
 */
package com.branera.core.model.profile.certificates

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer

import org.joda.time.DateTime

class UserCertificate(
        @get:JsonProperty("id")
        var id: String? = null,
        @get:JsonProperty("user_id")
        var userId: String? = null,
        @get:JsonProperty("provider")
        var provider: String? = null,
        @get:JsonProperty("date")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var date: DateTime? = null,
        @get:JsonProperty("created_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var createdAt: DateTime? = null,
        @get:JsonProperty("updated_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var updatedAt: DateTime? = null,
        @get:JsonProperty("deleted_at")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var deletedAt: DateTime? = null,
        @get:JsonProperty("url")
        var url: String? = null,
        @get:JsonProperty("certificate")
        var certificateType: CertificateType? = null,
        @get:JsonIgnore
        var certificateTypeId: String? = null

)
