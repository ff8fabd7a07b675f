package app.di

import app.playback.settings.AppSettings
import app.sync.trainings.UserTrainingSync
import app.training.data.UserTrainingRepository
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

class ReviewSourceFactory : (i_2<*>) -> UserTrainingSync {
    override fun invoke(scope: i_2<*>): UserTrainingSync {
        val objectMapper: ObjectMapper = scope.c().a(f_2(ObjectMapper::class.java), null)
        val watchlistRepository: UserTrainingRepository = scope.c().a(f_2(UserTrainingRepository::class.java), null)
        val appSettings: AppSettings = scope.c().a(f_2(AppSettings::class.java), null)
        // Positional: mapper, repository, settings, in UserTrainingSync's constructor order.
        return UserTrainingSync(objectMapper, watchlistRepository, appSettings)
    }
}
