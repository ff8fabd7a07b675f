package app.di

import app.events.bus.EventPublisher
import app.playback.settings.AuthCredentialStore
import app.storage.tables.ParameterTable
import q.c.a.f_2
import q.c.a.k0.i_2

class PlaybackSettingsFactory : (i_2<*>) -> AuthCredentialStore {
    override fun invoke(scope: i_2<*>): AuthCredentialStore {
        val parameterTable: ParameterTable = scope.c().a(f_2(ParameterTable::class.java), null)
        val eventPublisher: EventPublisher = scope.c().a(f_2(EventPublisher::class.java), null)
        // AuthCredentialStore gets ParameterTable then EventPublisher, positionally; each call
        // builds a new store.
        return AuthCredentialStore(parameterTable, eventPublisher)
    }
}
