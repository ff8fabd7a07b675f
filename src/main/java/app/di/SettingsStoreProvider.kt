/*
 * Builds the RatingsHandler that the ratings prompt and summary providers resolve, wrapping its
 * single RatingsTable dependency.
 */
package app.di

import app.sync.ratings.RatingsHandler
import app.storage.tables.RatingsTable
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

val SettingsStoreProvider: (NoArgBindingKodein<*>) -> RatingsHandler = { scope ->
    val ratingsTable = scope.dkodein.Instance(TT(RatingsTable::class.java), null)

    RatingsHandler(ratingsTable)
}
