/*
 * Syncs the current user's certificates through the keyed handler. The local set is limited to
 * rows found by the user's UUID, and each row is keyed by its string id.
 */
package app.sync.user.certificates

import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.profile.certificates.UserCertificate

import app.parsing.handler.KeyedEntityHandler
import app.playback.settings.AppSettings
import app.profile.certificate.repo.UserCertificateRepository

class UserCertificateSyncer(
        objectMapper: ObjectMapper,
        dao : UserCertificateRepository,
        val parameterManager: AppSettings) : KeyedEntityHandler<UserCertificate, UserCertificateRepository, String>(objectMapper, dao, UserCertificate::class.java) {

    /**
     * Blank until the first onStart. Nothing here resets it, so later runs keep the first UUID
     * read.
     */
    private var userUUID:String = ""

    override fun onStart() {

        if (userUUID.isBlank()) {
            userUUID = parameterManager.getLastKnownUserUuid()
        }

        // Called after the UUID is resolved, so any loadEntities call made by the base queries
        // with that UUID.
        super.onStart()
    }

    override fun loadEntities(): List<UserCertificate> {
        return dao.findByUserId(userUUID)
    }

    override fun getKeyFor(entity: UserCertificate): String? {
        return entity.id
    }
}
