/*
 * Holds a note-card deck record that Jackson reads from and writes to JSON. Each camelCase key is
 * written through the annotated getters. The alt setters also accept snake_case keys, so either
 * form of the payload fills the same properties. A null in a snake_case key keeps the current
 * value. The title and the other BaseContentEntity overrides adapt the deck to the shared content
 * interface.
 */
package com.branera.branera.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToBooleanDeserializer
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.core.model.BaseContentEntity
import org.joda.time.DateTime

/**
 * Every property is nullable with a null default, so Jackson can build an instance before setting
 * fields and any key may be absent; the JSON keys "laUserId" and "cardCount" land in userId and
 * length.
 */
data class NoteCardDeck(
        @get:JsonProperty("id") override var id: String? = null,
        @get:JsonProperty("memberId") var memberId: String? = null,
        @get:JsonProperty("name") var name: String? = null,
        @get:JsonProperty("associatedId") var associatedId: String? = null,
        @get:JsonProperty("associatedType") var associatedType: String? = null,
        @get:JsonProperty("org") var org: String? = null,
        @get:JsonProperty("promo") @get:JsonDeserialize(using = StringToBooleanDeserializer::class) var promo: Boolean? = null,
        @get:JsonProperty("public") @get:JsonDeserialize(using = StringToBooleanDeserializer::class) var `public`: Boolean? = null,
        @get:JsonProperty("laUserId") var userId: String? = null,
        @get:JsonProperty("updatedAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) override var updatedAt: DateTime? = null,
        @get:JsonProperty("createdAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) override var createdAt: DateTime? = null,
        @get:JsonProperty("deletedAt") @get:JsonDeserialize(using = StringToDateTimeDeserializer::class) override var deletedAt: DateTime? = null,
        @get:JsonProperty("isDeleted") var deleted: Boolean? = null,
        @get:JsonProperty("displayName") var displayName : String? = null,
        @get:JsonProperty("totalForks") var totalForks: Int? = null,
        @get:JsonProperty("cardCount") var length: Int? = null,
        @get:JsonIgnore var access: NoteCardDeckAccess? = null
) : BaseContentEntity {

    // Both are kept out of JSON and live only in memory to satisfy BaseContentEntity.
    @get:JsonIgnore override var description: String? = null
    @get:JsonIgnore override var subTitle: String? = null
    // Has no backing field: reading or writing title reads or writes name, so the two can never
    // differ.
    override var title: String?
        get() = name
        set(value) {
            name = value
        }

    // A null here keeps the existing value, so {"associatedId":"a1","associated_id":null} still
    // leaves associatedId as "a1" whichever key is read first.
    @JsonSetter("associated_id")
    fun altSetAssociatedId(associatedId: String?) {
        this.associatedId = associatedId ?: this.associatedId
    }

    @JsonSetter("associated_type")
    fun altSetAssociatedType(associatedType: String?) {
        this.associatedType = associatedType ?: this.associatedType
    }

    // The snake_case string is turned into a DateTime by StringToDateTimeDeserializer, the same
    // deserializer the camelCase key uses.
    @JsonSetter("created_at")
    @JsonDeserialize(using = StringToDateTimeDeserializer::class)
    fun altSetCreatedAt(createdAt: DateTime?) {
        this.createdAt = createdAt ?: this.createdAt
    }

    @JsonSetter("member_id")
    fun altSetMemberId(memberId: String?) {
        this.memberId = memberId ?: this.memberId
    }

    @JsonSetter("updated_at")
    @JsonDeserialize(using = StringToDateTimeDeserializer::class)
    fun altSetUpdatedAt(updatedAt: DateTime?) {
        this.updatedAt = updatedAt ?: this.updatedAt
    }

    // Fills the same userId that the "laUserId" key maps to.
    @JsonSetter("la_user_id")
    fun altSetUserId(userId: String?) {
        this.userId = userId ?: this.userId
    }

}
