package app.di.bindings

import app.data.manager.community.CommunityMessageManager
import app.sync.community.CommunityMessageSyncHandler
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object MapperPairFactory : (i_2<*>) -> CommunityMessageSyncHandler {
    override fun invoke(scope: i_2<*>): CommunityMessageSyncHandler {
        val mapper = scope.c().a(f_2(ObjectMapper::class.java), null) as ObjectMapper
        val manager = scope.c().a(
            f_2(CommunityMessageManager::class.java),
            null
        ) as CommunityMessageManager
        // This call is positional, so the mapper must stay first and the manager second. Both were
        // cast when fetched.
        return CommunityMessageSyncHandler(mapper, manager)
    }
}
