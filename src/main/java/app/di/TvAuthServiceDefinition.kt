package app.di

import app.tvauth.token.TvAuthServiceImpl
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * The TvAuthApi argument is the type ContentTypeResolver produces through r_2. ObjectMapper and
 * UrlResolver come from p0.
 */
object TvAuthServiceDefinition : (i_2<*>) -> TvAuthServiceImpl {
    override fun invoke(p0: i_2<*>): TvAuthServiceImpl {
        return TvAuthServiceImpl(
            service = p0.c().a(f_2(TvAuthServiceImpl.TvAuthApi::class.java), null),
            mapper = p0.c().a(f_2(ObjectMapper::class.java), null),
            urlResolver = p0.c().a(f_2(UrlResolver::class.java), null)
        )
    }
}
