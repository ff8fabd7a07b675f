/*
 * Builds a GetPossibleCertificatesCommand by resolving from the container the shared parser,
 * logger and table registry, plus the certificate API and the certificate-type sync handler.
 */
package app.di

import api.certificates.CertificateApi
import app.parsing.ParsingManagerContract
import app.sync.user.certificates.CertificateTypeSyncHandler
import app.command.certificate.GetPossibleCertificatesCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object CBundleFactory : Function1<NoArgBindingKodein<out Any>, GetPossibleCertificatesCommand> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): GetPossibleCertificatesCommand {
      // Arguments go in constructor order. Kodein throws if any of the five types has no untagged
      // binding, so the command is never built with a missing dependency.
      return GetPossibleCertificatesCommand(
         receiver.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null),
         receiver.dkodein.Instance(TT(TableRegistry::class.java), null),
         receiver.dkodein.Instance(TT(CertificateApi::class.java), null),
         receiver.dkodein.Instance(TT(CertificateTypeSyncHandler::class.java), null)
      )
   }
}
