package app.di

import app.storage.tables.UserRatingTable
import app.sync.ratings.UserRatingsHandler
import q.c.a.f_2
import q.c.a.k0.i_2

class ReviewMapperFactory : (i_2<*>) -> UserRatingsHandler {
    override fun invoke(scope: i_2<*>): UserRatingsHandler {
        val settingsTable: UserRatingTable = scope.c().a(f_2(UserRatingTable::class.java), null)
        // The handler depends only on UserRatingTable; each call builds a new one.
        return UserRatingsHandler(settingsTable)
    }
}
