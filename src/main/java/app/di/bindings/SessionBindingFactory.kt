package app.di.bindings

import app.labs.LabServiceImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

/**
 * LabApi is never constructed here; its class is passed to create on the Retrofit result.
 */
object SessionBindingFactory : (NoArgBindingKodein<out Any>) -> LabServiceImpl.LabApi {
    // Builds the LabApi implementation through the resolved Retrofit instance.
    override fun invoke(
        provider: NoArgBindingKodein<out Any>
    ): LabServiceImpl.LabApi = (provider.dkodein.Instance(TT(Retrofit::class.java), null))
        .create(LabServiceImpl.LabApi::class.java)
}
