package app.di.bindings

import app.activity.ActivityRepository
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

/**
 * The service comes from r_2's b given the interface class, not from a constructor call.
 */
object ActivityServiceProvider : Function1<i_2<*>, ActivityRepository.ActivityService> {
    override fun invoke(scope: i_2<*>): ActivityRepository.ActivityService {
        val component = scope.c().a(
            f_2(r_2::class.java),
            null
        )
        return component.b(ActivityRepository.ActivityService::class.java)
    }
}
