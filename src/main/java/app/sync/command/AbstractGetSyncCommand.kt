/*
 * Runs a one-shot network fetch and turns its outcome into a SyncResult. Each execute registers
 * the subclass's parsers on the shared parsing manager, builds the call through createCall, and
 * parses either the success body or the error body. Timeouts and unknown hosts produce an offline
 * result rather than an error. cancel may run while execute is blocked on the call: it sets a flag
 * and cancels the in-flight call, and execute reads both when it classifies a failure and when it
 * sets syncCommandCancelled.
 */
package app.sync.command

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import com.branera.core.model.auth.MultiAuthProvider
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.net.UnknownHostException

abstract class AbstractGetSyncCommand<E : Any?>(
        parsingProvider: ParsingManagerContract,
        val logger: Logger,
        val daoCache: TableRegistry,
        var entity: E? = null
) : SyncCommand {
    /**
     * Built once at construction and reused by every execute on this instance; the handlers from
     * getParsers are registered on it again at the start of each execute.
     */
    protected val parsingManager = parsingProvider.build()

    /**
     * Set only by cancel and never reset, so once cancelled every later IOException on this
     * instance is only logged and not stored as the result's error.
     */
    private var cancelled: Boolean = false

    private var call: Call<ResponseBody>? = null

    abstract fun getParsers(): Map<String, ParsingHandler>

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        // This default stands when createCall returns null, and also when an IOException follows a
        // cancel, because that branch only logs.
        var result = SyncResult(error = Exception("Error executing command"))

        try {
            for ((key, value) in getParsers()) {
                parsingManager.registerHandler(key, value)
            }

            call = createCall(authenticationModel)

            // A 2xx response goes to parseResponse; otherwise a cancelled call gives a bare
            // cancelled result, and any other status, for example a 404 on a live call, parses the
            // error body through parseResult.
            call?.execute()?.let { response ->
                result = when {
                    response.isSuccessful() -> parseResponse(response.body()?.byteStream())
                    call!!.isCanceled() -> SyncResult(syncCommandCancelled = true)
                    else -> parseResult(response.errorBody()?.byteStream())
                }

                // fall back to the HTTP status when parsing did not set a code
                if (result.networkResponseCode == -1) {
                    result.networkResponseCode = response.code()
                }
            }
        } catch (exception: IOException) {

            when (exception) {
                is SocketTimeoutException -> {
                    logger.logDebug(TAG, "SocketTimeout occurred during CoreGetSync")
                    result = SyncResult(processedOffline = true)
                }
                is UnknownHostException -> {
                    logger.logDebug(TAG, "UnknownHost occurred during CoreGetSync")
                    result = SyncResult(processedOffline = true)
                }
                else -> {
                    // An error is recorded only if neither this command nor the call was
                    // cancelled; after a cancel the default error from the start of execute is
                    // kept.
                    if (!cancelled && call != null && !call!!.isCanceled()) {
                        logger.logError(TAG, exception, "Error occurred syncing core user info")
                        result = SyncResult().also { it.error =  exception }
                    } else {
                        logger.logError(TAG, exception, "Error occurred executing $commandName")
                    }
                }
            }
        }

        // Clearing the call after reading its cancel state makes a later cancel only set the flag.
        result.syncCommandCancelled = call?.isCanceled() ?: false
        call = null
        return result
    }

    override fun cancel() {
        cancelled = true
        call?.cancel()
    }

    abstract fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>?

    open fun isStreaming() = false

    fun parseResult(response: InputStream?) : SyncResult{
        return if (isStreaming()) {
            parsingManager.parseRootWithError(response)
        } else {
            parsingManager.parseRootWithError(response)
        }
    }

    /**
     * Streaming success bodies are parsed from the root; otherwise parseObjectsNoError reads the
     * body as objects.
     */
    fun parseResponse(response: InputStream?): SyncResult {
        return if (isStreaming()) {
            parsingManager.parseRootNoError(response)
        } else {
            parsingManager.parseObjectsNoError(response)
        }
    }

    companion object {
        private const val TAG = "GetSyncCommand"
    }
}
