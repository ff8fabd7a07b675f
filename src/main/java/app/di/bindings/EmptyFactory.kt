package app.di.bindings

import app.review.prompt.ReviewLayoutFactoryImpl
import q.c.a.k0.i_2

object EmptyFactory : (i_2<out Any>) -> ReviewLayoutFactoryImpl {
    /**
     * Ignores providers; every call returns a fresh ReviewLayoutFactoryImpl.
     */
    override fun invoke(providers: i_2<out Any>): ReviewLayoutFactoryImpl = ReviewLayoutFactoryImpl()
}
