/*
 * Binds ReviewLayoutFactoryImpl to a factory that uses nothing from its context and returns a new,
 * argument-free instance on every call.
 */
package app.di.bindings

import app.review.prompt.ReviewLayoutFactoryImpl
import org.kodein.di.bindings.NoArgBindingKodein

object EmptyFactory : (NoArgBindingKodein<out Any>) -> ReviewLayoutFactoryImpl {
    override fun invoke(providers: NoArgBindingKodein<out Any>): ReviewLayoutFactoryImpl = ReviewLayoutFactoryImpl()
}
