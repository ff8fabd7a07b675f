package app.di.bindings

import app.content.query.ContentFilter
import q.c.a.k0.l_2

/**
 * Takes l_2, not i_2; the argument is unused, giving a fresh ContentFilter.
 */
object ContentFilterFactory : Function1<l_2<*>, ContentFilter> {
    override operator fun invoke(`$this$provider`: l_2<*>): ContentFilter =
        ContentFilter()
}
