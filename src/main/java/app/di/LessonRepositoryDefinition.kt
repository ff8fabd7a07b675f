package app.di

import app.playback.settings.AppSettings
import app.profile.certificate.repo.UserCertificateRepository
import app.sync.user.certificates.UserCertificateSyncer
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Constructs a new UserCertificateSyncer on each call from ObjectMapper, UserCertificateRepository
 * and AppSettings, each taken from p0 by its class.
 */
object LessonRepositoryDefinition : (i_2<*>) -> UserCertificateSyncer {
    override fun invoke(p0: i_2<*>): UserCertificateSyncer {
        return UserCertificateSyncer(
            objectMapper = p0.c().a(f_2(ObjectMapper::class.java), null),
            certRepo = p0.c().a(f_2(UserCertificateRepository::class.java), null),
            appSettings = p0.c().a(f_2(AppSettings::class.java), null)
        )
    }
}
