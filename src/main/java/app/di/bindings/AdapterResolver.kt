package app.di.bindings

import app.api.studyguides.LannoZaApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object AdapterResolver : (NoArgBindingKodein<*>) -> LannoZaApi.LannoZaService {
    override fun invoke(scope: NoArgBindingKodein<*>): LannoZaApi.LannoZaService {
        // The cast throws here if the lookup returns anything but an Retrofit.
        val registry = scope.dkodein.Instance(TT(Retrofit::class.java), null) as Retrofit
        // The result of create is returned without a cast as the LannoZaService.
        return registry.create(LannoZaApi.LannoZaService::class.java)
    }
}
