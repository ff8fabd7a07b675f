/*
 * Declares deck calls that each take a MultiAuthProvider and return a Retrofit Call of raw
 * ResponseBody, plus Jackson-annotated DTOs for requests, filters and legacy responses. Both
 * legacy DTOs implement EntityResponse, so parsed JSON is turned into NoteCardDeck or NoteCard
 * models through convertToEntity. DeckFilterDto wraps a DeckWhereDto with a limit.
 */
package app.flashcards

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.branera.core.json.deserialize.StringToDateTimeDeserializer
import com.branera.core.json.deserialize.StringToIntegerDeserializer
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.Content
import com.branera.branera.model.NoteCard
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.NoteCardDeckAccess
import com.branera.branera.model.NoteCardMastery
import app.parsing.handler.EntityResponse
import okhttp3.ResponseBody
import org.joda.time.DateTime
import retrofit2.Call

interface DeckApi {

    fun getDeck(authenticationModel: MultiAuthProvider, remoteId: String?): Call<ResponseBody>

    /**
     * The limit defaults to 1000 when a caller leaves it out.
     */
    fun getDecksForCourse(authenticationModel: MultiAuthProvider, course: Content?, userId: String?, limit: Int = 1000): Call<ResponseBody>

    fun createDeck(provider: MultiAuthProvider, request: DeckRequest): Call<ResponseBody>

    fun getDecksForContent(authenticationModel: MultiAuthProvider, content: Content?): Call<ResponseBody>

    /**
     * Here the size argument is called length, and it also defaults to 1000.
     */
    fun getPopularDecksForCourse(authenticationModel: MultiAuthProvider, course: Content?, length: Int = 1000): Call<ResponseBody>


    /**
     * The annotations sit on the getters, so the JSON keys are deck_name and user_id rather than
     * the Kotlin property names.
     */
    data class DeckRequest(
            @get:JsonProperty("deck_name") var deckName: String?,
            @get:JsonProperty("user_id") var userId: Int?
    )


    /**
     * All fields are nullable with null defaults, so any key missing from the JSON stays null. The
     * id goes through StringToIntegerDeserializer, and the two timestamps go through
     * StringToDateTimeDeserializer.
     */
    data class LegacyNoteCardDeckDto(

        @get:JsonDeserialize(using = StringToIntegerDeserializer::class)
        @get:JsonProperty("id")
        var id: Int? = null,

        @get:JsonProperty("name")
        var name: String? = null,

        @get:JsonProperty("user_readable_name")
        var userReadableName: String? = null,

        @get:JsonProperty("module_id")
        var courseId: Int? = null,

        @get:JsonProperty("access")
        var access: NoteCardDeckAccess? = null,

        @get:JsonProperty("user_id")
        var userId: Int? = null,

        @get:JsonProperty("length")
        var length: Int? = null,

        @get:JsonProperty("updatedAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var updatedAt: DateTime? = null,

        @get:JsonProperty("createdAt")
        @get:JsonDeserialize(using = StringToDateTimeDeserializer::class)
        var createdAt: DateTime? = null,

        @get:JsonProperty("forks")
        var forks: Int? = null,

        @get:JsonProperty("likesBalance")
        var likesBalance: Int? = null,

        @get:JsonProperty("user_disp_value")
        var userDisplayName: String? = null

    ): EntityResponse<NoteCardDeck> {
        override fun convertToEntity(): NoteCardDeck? {
            // The deck id is built from the template courseId:userId:name, so 12, 7 and "bio" give
            // "12:7:bio". A null part shows up as the text "null". promo is true only for
            // INSTRUCTOR access, and public is fixed to true.
            return NoteCardDeck(
                id = "$courseId:$userId:$name",
                null,
                name = name,
                associatedId = courseId?.toString(),
                null,
                null,
                promo = access == NoteCardDeckAccess.INSTRUCTOR,
                `public` = true,
                userId = userId?.toString(),
                displayName = userDisplayName,
                totalForks = forks,
                length = length,
                access = access
            )
        }

        // Reads the counters from the "meta" object; values that don't parse as numbers become 0.
        @JsonProperty("meta")
        fun setMeta(meta: Map<String, Any?>){
            // A key that is absent leaves its field unchanged. A null value turns into the text
            // "null", which fails toInt and gives 0. "5" parses to 5, while "5.0" throws
            // NumberFormatException and gives 0.
            if (meta.containsKey("length")) {
                try {
                    length = meta["length"].toString().toInt()
                } catch (e: NumberFormatException) {
                    length = 0
                }
            }
            if (meta.containsKey("forks")) {
                try {
                    forks = meta["forks"].toString().toInt()
                } catch (e: NumberFormatException) {
                    forks = 0
                }
            }
            if (meta.containsKey("likes_balance")) {
                try {
                    likesBalance = meta["likes_balance"].toString().toInt()
                } catch (e: NumberFormatException) {
                    likesBalance = 0
                }
            }
        }
    }

    /**
     * The JsonIgnore fields are never read from JSON; only code can set them.
     */
    data class LegacyNoteCardDto(

        @get:JsonProperty("forks_count")
        var forksCount: Int? = null,

        @get:JsonProperty("user_id")
        var userId: Int? = null,

        @get:JsonProperty("deck_name")
        var deckName: String? = null,

        @get:JsonProperty("uid")
        var uid: String? = null,

        @get:JsonProperty("back")
        var back: String? = null,

        @get:JsonProperty("front")
        var front: String? = null,

        @JsonIgnore
        var noteCardDeckId: String? = null,

        @JsonIgnore
        var mastery: NoteCardMastery? = null,

        @JsonIgnore
        var notecardOrder: Int? = null

    ) : EntityResponse<NoteCard> {
        /**
         * Only userId, forksCount, back, front and uid reach the NoteCard, with uid becoming its
         * id. deckName and the ignored fields are dropped.
         */
        override fun convertToEntity(): NoteCard? {
            return NoteCard(
                userId = userId?.toString(),
                forksCount = forksCount,
                back = back,
                front = front,
                id = uid
            )
        }
    }

    data class DeckFilterDto(

        @get:JsonProperty("where")
        var where: DeckWhereDto? = null,

        @get:JsonProperty("limit")
        var limit: Int? = null
    )

    /**
     * The JSON key memberId maps to the userId property.
     */
    data class DeckWhereDto(

        @get:JsonProperty("associatedId")
        var associatedId: String? = null,

        @get:JsonProperty("associatedType")
        var associatedType: String? = null,

        @get:JsonProperty("memberId")
        var userId: String? = null

    )
}
