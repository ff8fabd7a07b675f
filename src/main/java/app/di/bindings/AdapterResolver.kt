package app.di.bindings

import app.api.studyguides.LannoZaApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object AdapterResolver : (i_2<*>) -> LannoZaApi.LannoZaService {
    override fun invoke(scope: i_2<*>): LannoZaApi.LannoZaService {
        // The cast throws here if the lookup returns anything but an r_2.
        val registry = scope.c().a(f_2(r_2::class.java), null) as r_2
        // The result of b is returned without a cast as the LannoZaService.
        return registry.b(LannoZaApi.LannoZaService::class.java)
    }
}
