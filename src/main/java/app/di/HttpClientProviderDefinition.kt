/*
 * Returns a new HttpClientProviderImpl holding the scope p0, which defers dependency lookup until
 * build.
 */
package app.di

import org.kodein.di.bindings.NoArgBindingKodein

object HttpClientProviderDefinition :
    (NoArgBindingKodein<*>) -> HttpClientProviderImpl {
    override fun invoke(p0: NoArgBindingKodein<*>): HttpClientProviderImpl {
        return HttpClientProviderImpl(p0)
    }
}
