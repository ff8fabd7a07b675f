/*
 * Creates a DeleteUserCertificateCommand, a new one per invoke, resolving its five dependencies by
 * type from the Kodein scope with null tags.
 */
package app.di

import api.certificates.CertificateApi
import app.storage.tables.TableRegistry
import app.command.certificate.DeleteUserCertificateCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.sync.user.certificates.UserCertificateSyncer
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object LessonListViewModelDefinition :
    (NoArgBindingKodein<*>) -> DeleteUserCertificateCommand {
    override fun invoke(p0: NoArgBindingKodein<*>): DeleteUserCertificateCommand {
        // LessonRepositoryDefinition builds a UserCertificateSyncer from an ObjectMapper, the
        // certificate repository and AppSettings, and this handler argument asks the scope for
        // that same type.
        return DeleteUserCertificateCommand(
            parsingProvider = p0.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
            logger = p0.dkodein.Instance(TT(Logger::class.java), null),
            daoCache = p0.dkodein.Instance(TT(TableRegistry::class.java), null),
            service = p0.dkodein.Instance(TT(CertificateApi::class.java), null),
            handler = p0.dkodein.Instance(TT(UserCertificateSyncer::class.java), null)
        )
    }

}
