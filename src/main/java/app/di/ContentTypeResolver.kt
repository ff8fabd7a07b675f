package app.di

import app.tvauth.token.TvAuthServiceImpl
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

object ContentTypeResolver : (i_2<*>) -> TvAuthServiceImpl.TvAuthApi {
    override fun invoke(p0: i_2<*>): TvAuthServiceImpl.TvAuthApi {
        // The service implementation is created by the registered r_2 instance.
        val componentHolder =
            p0.c().a(f_2(r_2::class.java), null)
        // As in the other r_2 resolvers, b receives the TvAuthApi interface class and its result
        // is returned unchanged.
        return componentHolder.b(TvAuthServiceImpl.TvAuthApi::class.java)
    }
}
