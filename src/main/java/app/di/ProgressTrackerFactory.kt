/*
 * Builds a UserSession from AppSettings, a Logger and a SessionClearable, passed in that order.
 */
package app.di

import app.logging.Logger
import app.playback.settings.AppSettings
import app.session.SessionClearable
import app.session.UserSession
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * This factory takes a NoArgSimpleBindingKodein scope, unlike most factories in this package. It
 * therefore fits only bindings that supply that scope type.
 */
class ProgressTrackerFactory : (NoArgSimpleBindingKodein<*>) -> UserSession {
    override fun invoke(scope: NoArgSimpleBindingKodein<*>): UserSession {
        val authManager: AppSettings = scope.dkodein.Instance(TT(AppSettings::class.java), null)
        val dataStoreManager: Logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val contentManager: SessionClearable = scope.dkodein.Instance(TT(SessionClearable::class.java), null)
        return UserSession(authManager, dataStoreManager, contentManager)
    }
}
