package app.di.bindings

import app.community.CommunityApiImpl
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

/**
 * Supplies the retrofit service that ServiceFactoryB resolves, obtained from the holder by class.
 */
object CourseResolverC : (i_2<*>) -> CommunityApiImpl.CommunityRetrofitService {
    override fun invoke(scope: i_2<*>): CommunityApiImpl.CommunityRetrofitService {
        val holder = scope.c().a(f_2(r_2::class.java), null)
        return holder.b(CommunityApiImpl.CommunityRetrofitService::class.java)
    }
}
