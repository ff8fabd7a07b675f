package app.di

import app.ratings.api.RatingsClient.RatingsRetrofitService
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

class BadgeRepositoryResolver : (i_2<*>) -> RatingsRetrofitService {
    override fun invoke(scope: i_2<*>): RatingsRetrofitService {
        // RatingsRetrofitService comes from the r_2 in scope, not a constructor call.
        val holder: r_2 = scope.c().a(f_2(r_2::class.java), null)
        return holder.b(RatingsRetrofitService::class.java)
    }
}
