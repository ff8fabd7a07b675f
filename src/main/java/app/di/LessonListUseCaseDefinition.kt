package app.di

import api.certificates.CertificateApi
import app.storage.tables.TableRegistry
import app.command.certificate.CreateUserCertificateCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.sync.user.certificates.UserCertificateSyncer
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Takes the same five dependencies, in the same order, as DeleteUserCertificateCommand in
 * LessonListViewModelDefinition, including UserCertificateSyncer as certSyncHandler.
 */
object LessonListUseCaseDefinition :
    (i_2<*>) -> CreateUserCertificateCommand {
    override fun invoke(p0: i_2<*>): CreateUserCertificateCommand {
        return CreateUserCertificateCommand(
            parsingManagerContract = p0.c().a(f_2(ParsingManagerContract::class.java), null),
            logger = p0.c().a(f_2(Logger::class.java), null),
            tables = p0.c().a(f_2(TableRegistry::class.java), null),
            certificateApi = p0.c().a(f_2(CertificateApi::class.java), null),
            certSyncHandler = p0.c().a(f_2(UserCertificateSyncer::class.java), null)
        )
    }
}
