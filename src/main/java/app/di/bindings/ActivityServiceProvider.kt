package app.di.bindings

import app.activity.ActivityRepository
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

/**
 * The service comes from Retrofit's create given the interface class, not from a constructor call.
 */
object ActivityServiceProvider : Function1<NoArgBindingKodein<*>, ActivityRepository.ActivityService> {
    override fun invoke(scope: NoArgBindingKodein<*>): ActivityRepository.ActivityService {
        val component = scope.dkodein.Instance(
            TT(Retrofit::class.java),
            null
        )
        return component.create(ActivityRepository.ActivityService::class.java)
    }
}
