package app.di.bindings

import app.community.group.CommunityGroupService
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

/**
 * Resolves one holder from the scope and asks it for the API by class.
 */
object CourseResolverA : (i_2<*>) -> CommunityGroupService.CommunityGroupApi {
    override fun invoke(scope: i_2<*>): CommunityGroupService.CommunityGroupApi {
        val holder = scope.c().a(f_2(r_2::class.java), null)
        // The requested class literal sets the return type.
        return holder.b(CommunityGroupService.CommunityGroupApi::class.java)
    }
}
