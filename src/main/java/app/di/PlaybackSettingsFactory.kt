/*
 * Builds an AuthCredentialStore from a ParameterTable and an EventPublisher. Both are resolved as
 * untagged bindings and passed in that order.
 */
package app.di

import app.events.bus.EventPublisher
import app.playback.settings.AuthCredentialStore
import app.storage.tables.ParameterTable
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class PlaybackSettingsFactory : (NoArgBindingKodein<*>) -> AuthCredentialStore {
    override fun invoke(scope: NoArgBindingKodein<*>): AuthCredentialStore {
        val parameterTable: ParameterTable = scope.dkodein.Instance(TT(ParameterTable::class.java), null)
        val eventPublisher: EventPublisher = scope.dkodein.Instance(TT(EventPublisher::class.java), null)
        // Each call builds a new store. Whether callers share one depends on how this factory is
        // bound.
        return AuthCredentialStore(parameterTable, eventPublisher)
    }
}
