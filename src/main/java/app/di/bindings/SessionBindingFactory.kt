package app.di.bindings

import app.labs.LabServiceImpl
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

/**
 * LabApi is never constructed here; its class is passed to b on the r_2 result.
 */
object SessionBindingFactory : (i_2<out Any>) -> LabServiceImpl.LabApi {
    // Builds the LabApi implementation through the resolved r_2 instance.
    override fun invoke(
        provider: i_2<out Any>
    ): LabServiceImpl.LabApi = (provider.c().a(f_2(r_2::class.java), null))
        .b(LabServiceImpl.LabApi::class.java)
}
