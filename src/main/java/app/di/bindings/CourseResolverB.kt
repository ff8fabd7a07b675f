package app.di.bindings

import app.services.ApiService
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

/**
 * Asks the resolved holder for an ApiService by its class.
 */
object CourseResolverB : (i_2<*>) -> ApiService {
    override fun invoke(scope: i_2<*>): ApiService {
        val holder = scope.c().a(f_2(r_2::class.java), null)
        return holder.b(ApiService::class.java)
    }
}
