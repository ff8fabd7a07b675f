/*
 * Builds a UserRatingsHandler around the UserRatingTable resolved from Kodein.
 */
package app.di

import app.storage.tables.UserRatingTable
import app.sync.ratings.UserRatingsHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class ReviewMapperFactory : (NoArgBindingKodein<*>) -> UserRatingsHandler {
    override fun invoke(scope: NoArgBindingKodein<*>): UserRatingsHandler {
        val settingsTable: UserRatingTable = scope.dkodein.Instance(TT(UserRatingTable::class.java), null)
        // The table is the handler's only dependency.
        return UserRatingsHandler(settingsTable)
    }
}
