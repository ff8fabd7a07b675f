/*
 * Represents one note card for JSON exchange through Jackson, mapping wire keys to Kotlin property
 * names and string timestamps to Joda DateTime values via StringToDateTimeDeserializer. It
 * implements BaseContentEntity by exposing front and back as title and subTitle, while mastery,
 * notecardOrder and description are kept out of JSON.
 */
package com.branera.branera.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.core.model.BaseContentEntity

import org.joda.time.DateTime

/**
 * Several wire keys differ from the property names: deckId, forks, laUserId and isDeleted map to
 * noteCardDeckId, forksCount, userId and deleted.
 */
data class NoteCard(
        @get:JsonProperty("id")
        override var id: String? = null,


        @get:JsonProperty("deckId")
        var noteCardDeckId: String? = null,

        @get:JsonProperty("front")
        var front: String? = null,

        @get:JsonProperty("back")
        var back: String? = null,


        @get:JsonProperty("forks")
        var forksCount: Int? = null,

        @get:JsonProperty("associatedId")
        var associatedId: String? = null,

        @get:JsonProperty("associatedType")
        var associatedType: String? = null,

        @get:JsonProperty("legacyId")
        var legacyId: String? = null,

        @get:JsonProperty("laUserId")
        var userId: String? = null,


        @get:JsonProperty("createdAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        override var createdAt: DateTime? = null,
 @get:JsonProperty("updatedAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        override var updatedAt: DateTime? = null,


        @get:JsonProperty("deletedAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        override var deletedAt: DateTime? = null,

        @get:JsonProperty("isDeleted")
        var deleted: Boolean? = null,

        @get:JsonIgnore
        var mastery: NoteCardMastery? = null,

        @get:JsonIgnore
        var notecardOrder: Int? = null,

        @get: JsonIgnore
        override var description: String? = null
) : BaseContentEntity {

    /**
     * Alias with no storage of its own: reading returns front and assigning sets front, so the two
     * always agree.
     */
    override var title: String?
        get() = front
        set(title) {
            front = title
        }

    /**
     * Same aliasing for back; because both aliases are declared in the body, neither takes part in
     * the data class equals or copy.
     */
    override var subTitle: String?
        get() = back
        set(subTitle) {
            back = subTitle
        }

}
