package app.di

import api.certificates.CertificateApi
import app.parsing.ParsingManagerContract
import app.sync.user.certificates.UserCertificateSyncer
import app.command.certificate.UpdateUserCertificateCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

internal object EGcBundleFactory : Function1<i_2<out Any>, UpdateUserCertificateCommand> {
   public override operator fun invoke(receiver: i_2<out Any>): UpdateUserCertificateCommand {
      // Takes the same five dependencies as the user-certificates query factory; only the command
      // class built here differs.
      return UpdateUserCertificateCommand(
         receiver.c().a(f_2(ParsingManagerContract::class.java), null),
         receiver.c().a(f_2(Logger::class.java), null),
         receiver.c().a(f_2(TableRegistry::class.java), null),
         receiver.c().a(f_2(CertificateApi::class.java), null),
         receiver.c().a(f_2(UserCertificateSyncer::class.java), null)
      )
   }
}
