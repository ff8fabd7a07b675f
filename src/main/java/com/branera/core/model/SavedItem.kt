/*
 * Describes one stored item that Jackson reads from and writes to JSON, where the id may arrive as
 * a string. Derived properties give a lookup key and a queued flag.
 */
package com.branera.core.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToIntegerDeserializer

data class SavedItem(
    @get: JsonProperty("id")
    @get: JsonDeserialize(using = StringToIntegerDeserializer::class)
    var id: Int? = null,
    var savedItemType: SavedItemType? = null,
    var savedItemId: String? = null,
    var savedItemPath: String? = null,
    var isDownloading: Boolean = false,
    var isDownloaded: Boolean = false,
    var encryptionKey: Boolean = false,
    var extras: String? = null
) {
    /**
     * Kept out of JSON; e.g. VIDEO with id "42" gives "video:42", and a null type gives "null:42".
     */
    @get:JsonIgnore
    val combinationId: String
        get() = "${savedItemType?.value}:${savedItemId}"

    /**
     * Both flags default to false, so a new item counts as queued.
     */
    val isQueued: Boolean
        get() = !isDownloading && !isDownloaded
}
