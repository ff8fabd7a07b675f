/*
 * Provides a CertificateTypeSyncHandler built from a Logger and the CertificateTypeTable, passed
 * as certificateTypeDao; both are resolved by type from Kodein with no tag, and a new handler is
 * made on every invoke.
 */
package app.di

import app.storage.profile.certificates.CertificateTypeTable
import app.logging.Logger
import app.sync.user.certificates.CertificateTypeSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ProfileRepositoryDefinition : (NoArgBindingKodein<*>) -> CertificateTypeSyncHandler {
    override fun invoke(p0: NoArgBindingKodein<*>): CertificateTypeSyncHandler {
        return CertificateTypeSyncHandler(
            logger = p0.dkodein.Instance(TT(Logger::class.java), null),
            certificateTypeDao = p0.dkodein.Instance(TT(CertificateTypeTable::class.java), null)
        )
    }
}
