package app.di

import app.auth.AuthSession
import app.auth.ReAuthExecutor
import app.network.NetworkObserver
import q.c.a.f_2
import q.c.a.k0.l_2

// Singleton binding for ReAuthExecutor
val ReaderSessionDefinition: l_2<*>.() -> ReAuthExecutor = {
    ReAuthExecutor(
        c().a(f_2(AuthSession::class.java), null),
        c().a(f_2(NetworkObserver::class.java), null),
    )
}
