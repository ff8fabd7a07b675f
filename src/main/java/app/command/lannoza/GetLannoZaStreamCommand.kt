package app.command.lannoza

import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.LannoZa
import app.api.studyguides.LannoZaContract
import app.logging.Logger
import app.sync.SyncResult
import app.sync.command.SyncCommand
import o.g0
import r.b
import r.q_2
import java.io.IOException

class GetLannoZaStreamCommand(
    val lannoZaService: LannoZaContract,
    val logger: Logger
) : SyncCommand {

    var call: b<g0>? = null
    private var lannoZa: LannoZa? = null
    override fun getCommandName() = "GetLannoZaStreamCommand"

    override fun execute(authenticationModel: MultiAuthProvider): SyncResult = execute()

    override fun cancel() {
        call?.cancel()
    }

    private fun parseResponse(response: q_2<g0>): SyncResult {
        val result = SyncResult()
        result.networkResponseCode = response.b()

        // syncEntityResult stays unset when either nested value is null.
        response.a()?.let {
            it.a()?.let { stream ->
                result.syncEntityResult = stream
            }
        }
        return result
    }

    fun execute(): SyncResult {
        var result = SyncResult()
        try {
            // With no study guide set, the service is still called, with a null URL.
            call = requestStream(lannoZa?.downloadUrl)
            call?.l()?.let {
                result = parseResponse(it)
            }
        } catch (e: IOException) {
            logger.logError(GetLannoZaStreamCommand::class.java.simpleName, e, "Error occured executing ${GetLannoZaStreamCommand::class.java.simpleName}")
            result.error = e
        }
        // call is cleared after the result is built, so a cancel() arriving after this returns has
        // nothing to act on until the next execute() sets call again.
        result.syncCommandCancelled = call?.q() ?: false

        call = null
        return result
    }

    private fun requestStream(url: String?): b<g0> {
        return lannoZaService.fetchLannoZaByUrl(url)
    }

    fun setLannoZa(lannoZa: LannoZa?) {
        this.lannoZa = lannoZa
    }
}
