package app.di

import api.certificates.CertificateApi
import app.parsing.ParsingManagerContract
import app.sync.user.certificates.CertificateTypeSyncHandler
import app.command.certificate.GetPossibleCertificatesCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

internal object CBundleFactory : Function1<i_2<out Any>, GetPossibleCertificatesCommand> {
   public override operator fun invoke(receiver: i_2<out Any>): GetPossibleCertificatesCommand {
      // Follows the command pattern here: parser, logger and tables first, then the certificate
      // API and the certificate type sync handler.
      return GetPossibleCertificatesCommand(
         receiver.c().a(f_2(ParsingManagerContract::class.java), null),
         receiver.c().a(f_2(Logger::class.java), null),
         receiver.c().a(f_2(TableRegistry::class.java), null),
         receiver.c().a(f_2(CertificateApi::class.java), null),
         receiver.c().a(f_2(CertificateTypeSyncHandler::class.java), null)
      )
   }
}
