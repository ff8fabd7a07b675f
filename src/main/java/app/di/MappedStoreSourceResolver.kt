package app.di

import app.trainings.api.UserTrainingService.UserTrainingRetrofitService
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

class MappedStoreSourceResolver : (i_2<*>) -> UserTrainingRetrofitService {
    override fun invoke(scope: i_2<*>): UserTrainingRetrofitService {
        // As in the other resolvers, the r_2 instance produces UserTrainingRetrofitService.
        val holder: r_2 = scope.c().a(f_2(r_2::class.java), null)
        return holder.b(UserTrainingRetrofitService::class.java)
    }
}
