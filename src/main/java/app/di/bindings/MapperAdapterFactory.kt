package app.di.bindings

import app.data.manager.community.CommunityGroupManager
import app.sync.community.CommunityGroupSyncHandler
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object MapperAdapterFactory : (i_2<*>) -> CommunityGroupSyncHandler {
    override fun invoke(scope: i_2<*>): CommunityGroupSyncHandler {
        // Each result is cast as soon as it is fetched, so a mismatched type throws before later
        // lookups run.
        val mapper = scope.c().a(f_2(ObjectMapper::class.java), null) as ObjectMapper
        val manager = scope.c().a(
            f_2(CommunityGroupManager::class.java),
            null
        ) as CommunityGroupManager
        return CommunityGroupSyncHandler(mapper, manager)
    }
}
