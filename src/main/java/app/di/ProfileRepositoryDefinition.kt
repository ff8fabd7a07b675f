package app.di

import app.storage.profile.certificates.CertificateTypeTable
import app.logging.Logger
import app.sync.user.certificates.CertificateTypeSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Constructs CertificateTypeSyncHandler from only a Logger and CertificateTypeTable. Unlike
 * UserCertificateSyncer, it takes no ObjectMapper.
 */
object ProfileRepositoryDefinition : (i_2<*>) -> CertificateTypeSyncHandler {
    override fun invoke(p0: i_2<*>): CertificateTypeSyncHandler {
        return CertificateTypeSyncHandler(
            logger = p0.c().a(f_2(Logger::class.java), null),
            table = p0.c().a(f_2(CertificateTypeTable::class.java), null)
        )
    }
}
