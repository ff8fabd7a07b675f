/*
 * Fetches the current user's certificates and passes the "data" key of the response to
 * UserCertificateSyncer, the same handler type used by the create, update and delete commands. The
 * class is typed on String and does not read the inherited entity, so createCall needs only the
 * auth model.
 */
package app.command.certificate

import com.branera.core.model.auth.MultiAuthProvider
import api.certificates.CertificateApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.user.certificates.UserCertificateSyncer
import okhttp3.ResponseBody

class GetUserCertificatesCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: CertificateApi, private val handler: UserCertificateSyncer): AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName: String = "GetAllUserCertificatesCommand"

    /**
     * Returns a new map with one entry on each call.
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to handler)
    }

    override  fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.getUserCertificates(authenticationModel)
    }

}
