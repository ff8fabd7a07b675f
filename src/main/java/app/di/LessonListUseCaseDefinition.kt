/*
 * Creates a CreateUserCertificateCommand from the parsing-manager factory, logger, table registry,
 * CertificateApi and UserCertificateSyncer, all resolved from Kodein.
 */
package app.di

import api.certificates.CertificateApi
import app.storage.tables.TableRegistry
import app.command.certificate.CreateUserCertificateCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.sync.user.certificates.UserCertificateSyncer
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object LessonListUseCaseDefinition :
    (NoArgBindingKodein<*>) -> CreateUserCertificateCommand {
    override fun invoke(p0: NoArgBindingKodein<*>): CreateUserCertificateCommand {
        // The dependency set matches the delete-certificate command in
        // LessonListViewModelDefinition argument for argument; only the constructed command type
        // differs, and each invoke returns a new command.
        return CreateUserCertificateCommand(
            parsingProvider = p0.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
            logger = p0.dkodein.Instance(TT(Logger::class.java), null),
            daoCache = p0.dkodein.Instance(TT(TableRegistry::class.java), null),
            service = p0.dkodein.Instance(TT(CertificateApi::class.java), null),
            handler = p0.dkodein.Instance(TT(UserCertificateSyncer::class.java), null)
        )
    }
}
