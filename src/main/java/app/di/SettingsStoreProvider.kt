package app.di

import app.sync.ratings.RatingsHandler
import app.storage.tables.RatingsTable
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Yields the RatingsHandler both ratings command providers resolve, and it needs only a
 * RatingsTable.
 */
val SettingsStoreProvider: (i_2<*>) -> RatingsHandler = { scope ->
    val ratingsTable = scope.c().a(f_2(RatingsTable::class.java), null)

    RatingsHandler(ratingsTable)
}
