/*
 * Sends a request to update a user certificate and gives the "data" part of the response to a
 * UserCertificateSyncer. Its shape matches the create command, and only the service method
 * differs. The full inherited entity, not just its id, is sent, so the entity must hold the
 * changed values before createCall runs.
 */
package app.command.certificate

import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.certificates.UserCertificate
import api.certificates.CertificateApi
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.logging.Logger
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.user.certificates.UserCertificateSyncer
import okhttp3.ResponseBody

class UpdateUserCertificateCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: CertificateApi, private val handler: UserCertificateSyncer): AbstractGetSyncCommand<UserCertificate>(parsingProvider, logger, daoCache) {

    override val commandName: String = "UpdateExistingUserCertificateCommand"

    /**
     * Builds a new map on each call, keyed by "data".
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to handler)
    }

    /**
     * Passes the whole entity as it stands when the call is built, with nothing copied or checked
     * first.
     */
    override  fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.updateUserCertificate(authenticationModel, entity)
    }

}
