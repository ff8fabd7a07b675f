/*
 * Supplies the CommunityRetrofitService nested in CommunityApiImpl through Retrofit's create. This
 * is the type that ServiceFactoryB looks up when it constructs CommunityApiImpl.
 */
package app.di.bindings

import app.community.CommunityApiImpl
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

object CourseResolverC : (NoArgBindingKodein<*>) -> CommunityApiImpl.CommunityRetrofitService {
    override fun invoke(scope: NoArgBindingKodein<*>): CommunityApiImpl.CommunityRetrofitService {
        val holder = scope.dkodein.Instance(TT(Retrofit::class.java), null)
        return holder.create(CommunityApiImpl.CommunityRetrofitService::class.java)
    }
}
