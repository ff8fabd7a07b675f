package app.di.bindings

import app.content.query.ContentFilter
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Takes NoArgSimpleBindingKodein, not NoArgBindingKodein; the argument is unused, giving a fresh ContentFilter.
 */
object ContentFilterFactory : Function1<NoArgSimpleBindingKodein<*>, ContentFilter> {
    override operator fun invoke(`$this$provider`: NoArgSimpleBindingKodein<*>): ContentFilter =
        ContentFilter()
}
