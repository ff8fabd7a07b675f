/*
 * Loads and saves a user's certificates, attaching the certificate type object on every read by
 * looking it up from the stored type id. Saving writes the attached type first and then the
 * certificate itself.
 */
package app.profile.certificate.repo

import app.storage.profile.certificates.CertificateTypeTable
import app.storage.profile.certificates.UserCertificateTable
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import app.storage.tables.EntityWriter
import com.branera.core.model.profile.certificates.UserCertificate

class UserCertificateRepository(
        private val userCertificatesDao: UserCertificateTable,
        private val certificateTypeDao: CertificateTypeTable) : EntityWriter<UserCertificate> {

    fun findById(id: String?): UserCertificate? = userCertificatesDao.findById(id)?.also(::resolveCertificateType)

    fun findByUserId(id: String?): List<UserCertificate> =
            userCertificatesDao.findByUserId(id).onEach(::resolveCertificateType)

    private fun resolveCertificateType(userCertificate: UserCertificate) {
        userCertificate.certificateType = certificateTypeDao.findById(userCertificate.certificateTypeId)
    }

    override fun insertOrUpdate(model: UserCertificate): PutResult {
        // Make sure the certificate type is saved and connected to this certificate
        model.certificateTypeId = model.certificateType?.id ?: model.certificateTypeId
        // The type is saved only when attached and its put result is dropped; the certificate's
        // own result is returned.
        model.certificateType?.run(certificateTypeDao::insertOrUpdate)
        // save the [UserCertificate] entity
        return userCertificatesDao.insertOrUpdate(model)
    }

    override fun delete(model: UserCertificate) = userCertificatesDao.delete(model)

    override fun clearAll() = userCertificatesDao.clearAll()

}
