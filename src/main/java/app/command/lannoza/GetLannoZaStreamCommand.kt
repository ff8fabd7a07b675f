/*
 * Downloads the file at the download URL of a LannoZa set beforehand and returns its raw byte
 * stream inside a SyncResult. Call setLannoZa before execute. The call in flight is kept in a
 * field so cancel can abort it while it runs. Afterwards execute records whether the call was
 * cancelled and clears the field. An IOException is logged and stored on the result instead of
 * being thrown.
 */
package app.command.lannoza

import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.LannoZa
import app.api.studyguides.LannoZaContract
import app.logging.Logger
import app.sync.SyncResult
import app.sync.command.SyncCommand
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

class GetLannoZaStreamCommand(
    val lannoZaService: LannoZaContract,
    val logger: Logger
) : SyncCommand {

    var call: Call<ResponseBody>? = null
    private var lannoZa: LannoZa? = null
    override val commandName = "GetLannoZaStreamCommand"

    /**
     * The auth model is not used; the request runs through the same path as the no-argument
     * execute.
     */
    override fun execute(authenticationModel: MultiAuthProvider): SyncResult = execute()

    override fun cancel() {
        call?.cancel()
    }

    private fun parseResponse(response: Response<ResponseBody>): SyncResult {
        val result = SyncResult()
        result.networkResponseCode = response.code()

        // If the body is null, the result holds only the response code. Otherwise the stream is
        // handed on unread for whoever takes syncEntityResult.
        response.body()?.let {
            it.byteStream()?.let { stream ->
                result.syncEntityResult = stream
            }
        }
        return result
    }

    fun execute(): SyncResult {
        var result = SyncResult()
        try {
            // With no LannoZa set, a null URL is passed to the service.
            call = requestStream(lannoZa?.downloadUrl)
            call?.execute()?.let {
                result = parseResponse(it)
            }
        } catch (e: IOException) {
            logger.logError(GetLannoZaStreamCommand::class.java.simpleName, e, "Error occured executing ${GetLannoZaStreamCommand::class.java.simpleName}")
            result.error = e
        }
        // This is read after the try, so a cancel is reported even when the IOException path ran.
        result.syncCommandCancelled = call?.isCanceled() ?: false

        call = null
        return result
    }

    private fun requestStream(url: String?): Call<ResponseBody> {
        return lannoZaService.fetchLannoZaByUrl(url)
    }

    fun setLannoZa(lannoZa: LannoZa?) {
        this.lannoZa = lannoZa
    }
}
