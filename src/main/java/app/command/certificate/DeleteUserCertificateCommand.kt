/*
 * Sends a request to delete a user certificate, named only by the id of the inherited entity, and
 * routes the "data" key of the response to a UserCertificateSyncer. As an AbstractGetSyncCommand
 * on UserCertificate, it fills in only the parser map and the Retrofit call.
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

class DeleteUserCertificateCommand(parsingProvider: ParsingManagerContract, logger: Logger, daoCache: TableRegistry, private val service: CertificateApi, private val handler: UserCertificateSyncer): AbstractGetSyncCommand<UserCertificate>(parsingProvider, logger, daoCache) {

    override val commandName: String = "DeleteExistingUserCertificateCommand"

    /**
     * Builds a new single-entry map on each call, so a caller that changes the result does not
     * affect later calls.
     */
    override fun getParsers(): MutableMap<String, ParsingHandler> {
        return mutableMapOf("data" to handler)
    }

    /**
     * With no entity set, entity?.id yields null, and that null goes to the service instead of
     * raising an exception here.
     */
    override fun createCall(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>? {
        return service.deleteUserCertificate(authenticationModel, entity?.id)
    }

}
