/*
 * Builds a LabServiceImpl from its nested LabApi, a Jackson ObjectMapper and a UrlResolver. It has
 * the same service, mapper, resolver shape as the Algolia search API provider.
 */
package app.di.bindings

import app.environment.UrlResolver
import app.labs.LabServiceImpl
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object LabServiceImplProvider : Function1<NoArgBindingKodein<*>, LabServiceImpl> {
    override fun invoke(scope: NoArgBindingKodein<*>): LabServiceImpl {
        // LabApi is looked up by its nested class, so a binding must exist for exactly that type.
        val labApi = scope.dkodein.Instance(
            TT(LabServiceImpl.LabApi::class.java),
            null
        )
        val mapper = scope.dkodein.Instance(
            TT(ObjectMapper::class.java),
            null
        )
        val urlResolver = scope.dkodein.Instance(
            TT(UrlResolver::class.java),
            null
        )
        return app.labs.LabServiceImpl(labApi, mapper, urlResolver)
    }
}
