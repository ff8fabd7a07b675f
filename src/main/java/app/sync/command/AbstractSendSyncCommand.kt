/*
 * Sends one entity through a call that the subclass builds, and maps the typed response into a
 * SyncResult. execute runs doSend, passes the response object and a success flag to
 * updateResponseObject, then builds the result with toResult. A command can be saved as a
 * QueuedCommand whose payload is the entity written as JSON, and the secondary constructor
 * rebuilds it from one. buildResult gives an offline result carrying the current entity without
 * touching the network.
 */
package app.sync.command

import android.text.TextUtils
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.QueuedCommand
import com.branera.core.model.auth.MultiAuthProvider
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

abstract class AbstractSendSyncCommand<E : Any?, out S : Any?, R : SyncResponse<*>>
constructor(val service: S, val daoCache: TableRegistry, protected val logger: Logger) : QueueableSyncCommand {

    private var call: Call<R>? = null
    override var queuedCommandId: Long? = null
    var entity: E? = null

    /**
     * Restores the id and entity from a stored QueuedCommand; the payload must have been written
     * by toQueuedCommand with a compatible mapper, or readValue throws.
     */
    constructor(logger: Logger, objectMapper: ObjectMapper,
                entityClass: Class<E>, queuedCommand: QueuedCommand,
                service: S, daoCache: TableRegistry) : this(service, daoCache, logger) {
        this.queuedCommandId = queuedCommand.id
        this.entity = objectMapper.readValue(queuedCommand.payload, entityClass)
    }

    abstract fun doSend(authenticationModel: MultiAuthProvider, entity: E?): Call<R>

    abstract fun updateResponseObject(responseObject: R?, didProcess: Boolean)

    /**
     * Returns the entity unchanged with processedOffline set, and no network code or error.
     */
    override fun buildResult(authenticationModel: MultiAuthProvider): SyncResult {
        val syncResult = SyncResult()
        syncResult.processedOffline = true
        syncResult.setSyncEntityResult(entity)
        return syncResult
    }

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        var result = SyncResult()
        try {
            call = doSend(authenticationModel, entity)

            // The subclass hook sees the response before the SyncResult is built from it.
            call?.execute()?.let { response: Response<R> ->
                applyResponse(response, isSuccessful(response))
                result = toResult(response)
            }

        } catch (e: IOException) {
            // Only IOException is caught here; any other exception from doSend or the hooks leaves
            // execute uncaught.
            logger.logError(TAG, e, "Error occurred executing ${commandName}")
            result = SyncResult(error = e)
        }

        result.syncCommandCancelled = call?.isCanceled() ?: false
        call = null
        return result
    }

    override fun onFinished() {}

    override fun cancel() {
        call?.cancel()
    }

    /**
     * queuedCommandId may still be null for a command that was never queued; the class name is the
     * concrete subclass's, and the creation time is taken afresh on each call.
     */
    override fun toQueuedCommand(objectMapper: ObjectMapper): QueuedCommand {
        return QueuedCommand(
                id = queuedCommandId,
                syncHandlerClassName = this::class.java.canonicalName,
                processCreationDateTime = DateTime.now(),
                payload = objectMapper.writeValueAsString(entity))
    }

    fun toResult(response: Response<R>): SyncResult {
        val result = SyncResult()
        val body = response.body()
        result.networkResponseCode = response.code()
        result.setSyncEntityResult(extractEntity(body))
        result.syncInvalidDataResult = body?.error
        return result
    }

    fun extractEntity(body: R?) = body?.responseEntity

    fun applyResponse(response: Response<R>?, successful: Boolean) {
        // The body reaches updateResponseObject only when it carries a responseEntity; otherwise
        // null is passed, whatever the success flag.
        val responseObject = if (response?.body()?.responseEntity != null) response.body() else null
        updateResponseObject(responseObject, successful)
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a 200 with error "" and an entity counts as
     * success, while a 200 with a non-empty error does not.
     */
    fun isSuccessful(response: Response<R>?): Boolean {
        return response != null &&
                response.isSuccessful() &&
                response.body() != null &&
                TextUtils.isEmpty(response.body()?.error) &&
                response.body()?.responseEntity != null
    }

    companion object {
        private const val TAG = "SendSyncCommand"
    }
}
