package app.di

import app.auth.device.DeviceAuthTokenProvider
import app.auth.login.TokenRefresher
import app.auth.token.CombinedTokenProvider
import q.c.a.f_2
import q.c.a.k0.i_2

// Provider binding for CombinedTokenProvider
val PageRepositoryDefinition: i_2<*>.() -> CombinedTokenProvider = {
    CombinedTokenProvider(
        c().a(f_2(DeviceAuthTokenProvider::class.java), null),
        c().a(f_2(TokenRefresher::class.java), null),
    )
}
