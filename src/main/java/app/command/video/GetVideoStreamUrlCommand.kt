/*
 * Requests the stream URL data for a lesson and returns the VideoUrlDto as the sync entity. While
 * doing so it can also download and parse the lesson's subtitle file. execute is fully overridden,
 * so the base class's createCall and getParsers hooks go unused here and return null and an empty
 * map. The call in flight is held in a field so cancel can abort it. The subtitle download runs
 * synchronously inside parseResponse and adds to execute's time. Any failure there is logged and
 * swallowed, so the URL result comes back either way.
 */
package app.command.video

import android.util.Log
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.SyllabusItem
import app.api.video.VideoContract
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.SyncResult
import app.sync.command.AbstractGetSyncCommand
import app.transcript.TranscriptParser
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

class GetVideoStreamUrlCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    private val videoService: VideoContract,
    private val transcriptsParsingManager: TranscriptParser
): AbstractGetSyncCommand<SyllabusItem>(parsingProvider, logger, daoCache) {

    var call: Call<VideoContract.VideoUrlDto>? = null
    private var saveTranscripts = true

    override val commandName = "GetVideoStreamUrlCommand"

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult {
        var result = SyncResult()

        try {
            call = requestVideo(authenticationModel)
            call?.execute()?.let {
                result = parseResponse(it)
            }
        } catch (e: IOException) {
            logger.logError(GetVideoStreamUrlCommand::class.java.simpleName, e, "Error occured executing ${GetVideoStreamUrlCommand::class.java.simpleName}")
            result.error = e
        }
        result.syncCommandCancelled = call?.isCanceled() ?: false
        call = null
        return result
    }

    /**
     * This returns null because execute builds its own typed VideoUrlDto call instead.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): Call<ResponseBody>? {
        return null
    }

    override fun cancel() {
        call?.cancel()
    }

    override fun getParsers(): Map<String, ParsingHandler> = emptyMap()

    private fun parseResponse(response: Response<VideoContract.VideoUrlDto>): SyncResult {
        val result = SyncResult()
        val videoUrl = response.body()
        result.networkResponseCode = response.code()

        videoUrl?.let {
            // Transcripts are fetched before the DTO is set as the result. A null or blank
            // subtitleUrl skips the fetch.
            downloadTranscripts(it.subtitleUrl)
            result.syncEntityResult = it

        }
        return result
    }

    private fun downloadTranscripts(url: String?) {
        // saveTranscripts starts as true, and setSaveTranscripts(false) turns this download off.
        if (saveTranscripts && url != null && !url.isBlank()) {
            try {
                // This second request is not stored in call, so cancel cannot abort it.
                val body = videoService.getVideoByUrl(url).execute().body()
                body?.source()?.inputStream()?.let {
                        // A missing entity id reaches the parser as an empty string.
                        transcriptsParsingManager.parse(entity?.id ?: "", it)
                }
            } catch (e: Throwable) {
                logger.logError(commandName, e, Log.getStackTraceString(e))
            }
        }
    }

    // The stream request takes the lesson id without its "LA_LESSON_" prefix
    private fun requestVideo(provider: MultiAuthProvider): Call<VideoContract.VideoUrlDto> {
        // An id of "LA_LESSON_123" becomes "123". replace removes every occurrence, not just a
        // leading one, and a null entity sends an empty string.
        return videoService.getVideoStream(provider, entity?.id?.replace("LA_LESSON_", "")?.trim() ?: "")
    }

    fun setSaveTranscripts(saveTranscripts: Boolean) {
        this.saveTranscripts = saveTranscripts
    }
}
