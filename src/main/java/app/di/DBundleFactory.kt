package app.di

import api.certificates.CertificateApi
import app.parsing.ParsingManagerContract
import app.sync.user.certificates.UserCertificateSyncer
import app.command.certificate.GetUserCertificatesCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

internal object DBundleFactory : Function1<i_2<out Any>, GetUserCertificatesCommand> {
   public override operator fun invoke(receiver: i_2<out Any>): GetUserCertificatesCommand {
      // Same certificate API and UserCertificateSyncer as the update certificate factory; parser,
      // logger and tables are passed first, as elsewhere.
      return GetUserCertificatesCommand(
         receiver.c().a(f_2(ParsingManagerContract::class.java), null),
         receiver.c().a(f_2(Logger::class.java), null),
         receiver.c().a(f_2(TableRegistry::class.java), null),
         receiver.c().a(f_2(CertificateApi::class.java), null),
         receiver.c().a(f_2(UserCertificateSyncer::class.java), null)
      )
   }
}
