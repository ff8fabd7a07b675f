/*
 * Fetches all certificate types the service offers and gives the "data" part of the response to a
 * CertificateTypeSyncHandler. The class is typed on String and never reads the inherited entity,
 * so the request depends only on the auth model passed to createCall.
 */
package app.command.certificate

import com.branera.core.model.auth.MultiAuthProvider
import api.certificates.CertificateApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.user.certificates.CertificateTypeSyncHandler
import okhttp3.ResponseBody

class GetPossibleCertificatesCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: CertificateApi, private val handler: CertificateTypeSyncHandler): AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {

    override val commandName: String = "GetAllPossibleCertificatesCommand"

    /**
     * Only the "data" key is mapped to a handler.
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to handler)
    }

    /**
     * Sends nothing but the auth model and has no entity or id to supply.
     */
    override  fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.getAllCertificates(authenticationModel)
    }

}
