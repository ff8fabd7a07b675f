/*
 * Builds a UserTrainingSync from a Jackson ObjectMapper, a UserTrainingRepository and AppSettings.
 * It resolves each from the scope's direct Kodein.
 */
package app.di

import app.playback.settings.AppSettings
import app.sync.trainings.UserTrainingSync
import app.training.data.UserTrainingRepository
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class ReviewSourceFactory : (NoArgBindingKodein<*>) -> UserTrainingSync {
    override fun invoke(scope: NoArgBindingKodein<*>): UserTrainingSync {
        val objectMapper: ObjectMapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null)
        val watchlistRepository: UserTrainingRepository = scope.dkodein.Instance(TT(UserTrainingRepository::class.java), null)
        val appSettings: AppSettings = scope.dkodein.Instance(TT(AppSettings::class.java), null)
        // WatchlistRepositoryFactory resolves this type, so it depends on this binding. The three
        // arguments are positional and must stay in this order.
        return UserTrainingSync(objectMapper, watchlistRepository, appSettings)
    }
}
