/*
 * Exposes the CommunityGroupApi interface by asking the container's Retrofit instance to generate
 * an implementation of it. That implementation inherits whatever base URL and converters the
 * Retrofit binding was given.
 */
package app.di.bindings

import app.community.group.CommunityGroupService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object CourseResolverA : (NoArgBindingKodein<*>) -> CommunityGroupService.CommunityGroupApi {
    override fun invoke(scope: NoArgBindingKodein<*>): CommunityGroupService.CommunityGroupApi {
        val holder = scope.dkodein.Instance(TT(Retrofit::class.java), null)
        return holder.create(CommunityGroupService.CommunityGroupApi::class.java)
    }
}
