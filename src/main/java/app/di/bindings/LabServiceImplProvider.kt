package app.di.bindings

import app.environment.UrlResolver
import app.labs.LabServiceImpl
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new LabServiceImpl per call from its nested LabApi, the ObjectMapper and the
 * UrlResolver, in that order.
 */
object LabServiceImplProvider : Function1<i_2<*>, LabServiceImpl> {
    override fun invoke(scope: i_2<*>): LabServiceImpl {
        val labApi = scope.c().a(
            f_2(LabServiceImpl.LabApi::class.java),
            null
        )
        val mapper = scope.c().a(
            f_2(ObjectMapper::class.java),
            null
        )
        val urlResolver = scope.c().a(
            f_2(UrlResolver::class.java),
            null
        )
        return app.labs.LabServiceImpl(labApi, mapper, urlResolver)
    }
}
