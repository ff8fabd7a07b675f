package app.di

import q.c.a.k0.i_2

object HttpClientProviderDefinition :
    (i_2<*>) -> HttpClientProviderImpl {
    /**
     * Passes p0 itself, so HttpClientProviderImpl can take its dependencies later, in build.
     */
    override fun invoke(p0: i_2<*>): HttpClientProviderImpl {
        return HttpClientProviderImpl(p0)
    }
}
