package app.di

import app.tvauth.token.TvAuthServiceImpl
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * The TvAuthApi argument is the type ContentTypeResolver produces through Retrofit. ObjectMapper and
 * UrlResolver come from p0.
 */
object TvAuthServiceDefinition : (NoArgBindingKodein<*>) -> TvAuthServiceImpl {
    override fun invoke(p0: NoArgBindingKodein<*>): TvAuthServiceImpl {
        return TvAuthServiceImpl(
            service = p0.dkodein.Instance(TT(TvAuthServiceImpl.TvAuthApi::class.java), null),
            objectMapper = p0.dkodein.Instance(TT(ObjectMapper::class.java), null),
            urlProvider = p0.dkodein.Instance(TT(UrlResolver::class.java), null)
        )
    }
}
