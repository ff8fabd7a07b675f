package app.di

import app.logging.Logger
import app.playback.settings.AppSettings
import app.session.SessionClearable
import app.session.UserSession
import q.c.a.f_2
import q.c.a.k0.l_2

class ProgressTrackerFactory : (l_2<*>) -> UserSession {
    override fun invoke(scope: l_2<*>): UserSession {
        val authManager: AppSettings = scope.c().a(f_2(AppSettings::class.java), null)
        val dataStoreManager: Logger = scope.c().a(f_2(Logger::class.java), null)
        val contentManager: SessionClearable = scope.c().a(f_2(SessionClearable::class.java), null)
        // Arguments go in positionally, so this order must match UserSession's constructor:
        // settings, logger, then the clearable.
        return UserSession(authManager, dataStoreManager, contentManager)
    }
}
