package app.di

import app.auth.AuthSession
import app.auth.ReAuthExecutor
import app.network.NetworkObserver
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

// Singleton binding for ReAuthExecutor
val ReaderSessionDefinition: NoArgSimpleBindingKodein<*>.() -> ReAuthExecutor = {
    ReAuthExecutor(
        dkodein.Instance(TT(AuthSession::class.java), null),
        dkodein.Instance(TT(NetworkObserver::class.java), null),
    )
}
