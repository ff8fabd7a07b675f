/*
 * Sends a request to create a user certificate and gives the part of the response keyed "data" to
 * a UserCertificateSyncer. The class overrides hooks of AbstractGetSyncCommand, typed on
 * UserCertificate. getParsers supplies the map from response key to handler, and createCall builds
 * the Retrofit call from the auth model and the inherited entity.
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

class CreateUserCertificateCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: CertificateApi, private val handler: UserCertificateSyncer): AbstractGetSyncCommand<UserCertificate>(parsingProvider, logger, daoCache) {

    /**
     * This literal does not match the class name, and renaming the class leaves it unchanged.
     */
    override val commandName: String = "CreateNewUserCertificateCommand"

    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to handler)
    }

    /**
     * Reads the inherited entity when the call is built, so the certificate to create has to be
     * assigned before this runs.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.createUserCertificate(authenticationModel, entity)
    }
}
