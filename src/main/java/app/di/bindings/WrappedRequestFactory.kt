/*
 * Builds a ReviewLayoutManager around the ReviewLayoutFactory bound in Kodein.
 */
package app.di.bindings

import app.review.prompt.ReviewLayoutFactory
import app.review.prompt.ReviewLayoutManager
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object WrappedRequestFactory : (NoArgBindingKodein<*>) -> ReviewLayoutManager {
    override fun invoke(scope: NoArgBindingKodein<*>): ReviewLayoutManager {
        val factory = scope.dkodein.Instance(TT(ReviewLayoutFactory::class.java), null)
        // The factory is cast at the constructor call, so a mistyped binding throws
        // ClassCastException here rather than at the lookup.
        return ReviewLayoutManager(factory as ReviewLayoutFactory)
    }
}
