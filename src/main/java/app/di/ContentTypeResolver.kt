package app.di

import app.tvauth.token.TvAuthServiceImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object ContentTypeResolver : (NoArgBindingKodein<*>) -> TvAuthServiceImpl.TvAuthApi {
    override fun invoke(p0: NoArgBindingKodein<*>): TvAuthServiceImpl.TvAuthApi {
        // The service implementation is created by the registered Retrofit instance.
        val componentHolder =
            p0.dkodein.Instance(TT(Retrofit::class.java), null)
        // As in the other Retrofit resolvers, create receives the TvAuthApi interface class and its result
        // is returned unchanged.
        return componentHolder.create(TvAuthServiceImpl.TvAuthApi::class.java)
    }
}
