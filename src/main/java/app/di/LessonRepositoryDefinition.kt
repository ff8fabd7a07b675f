/*
 * Assembles a UserCertificateSyncer from an ObjectMapper, the UserCertificateRepository passed as
 * dao and AppSettings passed as parameterManager. Every invoke builds a new syncer from whatever
 * the scope resolves for those types.
 */
package app.di

import app.playback.settings.AppSettings
import app.profile.certificate.repo.UserCertificateRepository
import app.sync.user.certificates.UserCertificateSyncer
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object LessonRepositoryDefinition : (NoArgBindingKodein<*>) -> UserCertificateSyncer {
    override fun invoke(p0: NoArgBindingKodein<*>): UserCertificateSyncer {
        return UserCertificateSyncer(
            objectMapper = p0.dkodein.Instance(TT(ObjectMapper::class.java), null),
            dao = p0.dkodein.Instance(TT(UserCertificateRepository::class.java), null),
            parameterManager = p0.dkodein.Instance(TT(AppSettings::class.java), null)
        )
    }
}
