/*
 * Sends a "video completed" request for a syllabus item and marks the item and its progress row
 * complete in the local tables. It can be built directly with a service, or rebuilt from a
 * QueuedCommand with the VideoContract taken from the application's Kodein container.
 * setSyllabusItem builds the request entity and clears queuedCommandId whenever the item changes.
 * Local marking runs in buildResult and runs again in updateResponseObject when the send succeeds.
 */
package app.command.video

import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.CoreApplication
import com.branera.core.model.QueuedCommand
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemProgress
import app.api.video.VideoContract
import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractSendSyncCommand
import retrofit2.Call
import org.kodein.di.TT
import org.kodein.di.direct

class MarkVideoAsCompleteCommand: AbstractSendSyncCommand<VideoContract.VideoCompleteDataModel, VideoContract, VideoContract.VideoCompleteResponse> {

    override val commandName = "MarkVideoAsCompleteCommand"

    private var syllabusItem: SyllabusItem? = null

    constructor(service: VideoContract, daoCache: TableRegistry, logger: Logger): super(service, daoCache, logger)
    constructor(objectMapper: ObjectMapper, queuedCommand: QueuedCommand, daoCache: TableRegistry, logger: Logger):
            super(logger, objectMapper, VideoContract.VideoCompleteDataModel::class.java, queuedCommand,
                CoreApplication.getInstance()!!.kodein.direct.dkodein.
                    Instance(TT(VideoContract::class.java), null), daoCache)

    override fun buildResult(authenticationModel: MultiAuthProvider): SyncResult {

        // Local tables are updated before the base result is built, whatever the server later
        // replies.
        entity?.id?.let { markComplete(it) }

        return super.buildResult(authenticationModel)
    }

    override fun doSend(
        authenticationModel: MultiAuthProvider,
        request: VideoContract.VideoCompleteDataModel?
    ): Call<VideoContract.VideoCompleteResponse> {
        return service.markVideoCompleted(authenticationModel, request)
    }

    // Missing values are sent as the text "null"
    fun buildRequest(): VideoContract.VideoCompleteDataModel {
        // A courseId of "LA_COURSE_7" is sent as "7". type is the only field that can stay null.
        return VideoContract.VideoCompleteDataModel(
            syllabusItem?.type?.value,
            "${syllabusItem?.id}",
            "${syllabusItem?.syllabusId}",
            "${syllabusItem?.courseId}".replace("LA_COURSE_", ""),
            true
        )
    }

    fun setSyllabusItem(syllabusItem: SyllabusItem?) {
        // Passing the same item again keeps the existing request and queued id.
        if (syllabusItem != this.syllabusItem) {
            this.syllabusItem = syllabusItem
            this.entity = buildRequest()
            // This is cleared because the entity now describes a different item from any earlier
            // queued command.
            queuedCommandId = null
        }
    }

    private fun markComplete(id: String) {
        val itemTable = daoCache.getResolver(SyllabusItem::class.java) as SyllabusItemTable
        val progressTable = daoCache.getResolver(SyllabusItemProgress::class.java) as SyllabusItemProgressTable

        itemTable.findById(id)?.let {
            // Completing a video resets its stored progress to 0.
            it.videoProgress = 0
            it.completed = true
            itemTable.insertOrUpdate(it)

            // The progress row is looked up by the item's id and saved with completed set.
            progressTable.findById(it.id).let { query ->
                query.completed = true
                progressTable.insertOrUpdate(query)
            }
        }
    }

    /**
     * When the send fails, nothing is changed here.
     */
    override fun updateResponseObject(response: VideoContract.VideoCompleteResponse?, success: Boolean) {
        if (success) {
            entity?.id?.let {
                markComplete(it)
            }
        }
    }
}
