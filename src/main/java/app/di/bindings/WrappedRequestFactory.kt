package app.di.bindings

import app.review.prompt.ReviewLayoutFactory
import app.review.prompt.ReviewLayoutManager
import q.c.a.f_2
import q.c.a.k0.i_2

object WrappedRequestFactory : (i_2<*>) -> ReviewLayoutManager {
    override fun invoke(scope: i_2<*>): ReviewLayoutManager {
        val factory = scope.c().a(f_2(ReviewLayoutFactory::class.java), null)
        // Each call builds a new ReviewLayoutManager, and the lookup result is cast only here.
        return ReviewLayoutManager(factory as ReviewLayoutFactory)
    }
}
