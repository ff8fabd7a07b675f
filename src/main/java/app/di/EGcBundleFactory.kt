/*
 * Builds an UpdateUserCertificateCommand with the same five dependencies as the user-certificates
 * read command, including the same UserCertificateSyncer type, all resolved from the container at
 * invoke time.
 */
package app.di

import api.certificates.CertificateApi
import app.parsing.ParsingManagerContract
import app.sync.user.certificates.UserCertificateSyncer
import app.command.certificate.UpdateUserCertificateCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object EGcBundleFactory : Function1<NoArgBindingKodein<out Any>, UpdateUserCertificateCommand> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): UpdateUserCertificateCommand {
      // Each lookup is untagged. A missing binding for any of the five types makes Kodein throw
      // here rather than return a partly built command.
      return UpdateUserCertificateCommand(
         receiver.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null),
         receiver.dkodein.Instance(TT(TableRegistry::class.java), null),
         receiver.dkodein.Instance(TT(CertificateApi::class.java), null),
         receiver.dkodein.Instance(TT(UserCertificateSyncer::class.java), null)
      )
   }
}
