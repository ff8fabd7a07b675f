/*
 * Builds a GetUserCertificatesCommand by resolving the parser, logger, table registry, certificate
 * API and UserCertificateSyncer from the container, in constructor order.
 */
package app.di

import api.certificates.CertificateApi
import app.parsing.ParsingManagerContract
import app.sync.user.certificates.UserCertificateSyncer
import app.command.certificate.GetUserCertificatesCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object DBundleFactory : Function1<NoArgBindingKodein<out Any>, GetUserCertificatesCommand> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): GetUserCertificatesCommand {
      // The fifth argument is the per-user certificate syncer, not the certificate-type handler
      // used by the possible-certificates factory. The two commands therefore receive different
      // sync handlers even though they share the same API.
      return GetUserCertificatesCommand(
         receiver.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null),
         receiver.dkodein.Instance(TT(TableRegistry::class.java), null),
         receiver.dkodein.Instance(TT(CertificateApi::class.java), null),
         receiver.dkodein.Instance(TT(UserCertificateSyncer::class.java), null)
      )
   }
}
