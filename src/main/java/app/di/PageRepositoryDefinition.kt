package app.di

import app.auth.device.DeviceAuthTokenProvider
import app.auth.login.TokenRefresher
import app.auth.token.CombinedTokenProvider
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

// Provider binding for CombinedTokenProvider
val PageRepositoryDefinition: NoArgBindingKodein<*>.() -> CombinedTokenProvider = {
    CombinedTokenProvider(
        dkodein.Instance(TT(DeviceAuthTokenProvider::class.java), null),
        dkodein.Instance(TT(TokenRefresher::class.java), null),
    )
}
