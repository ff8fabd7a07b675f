package app.di.bindings

import app.data.manager.community.CommunityThreadManager
import app.sync.community.CommunityThreadSyncHandler
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object CommunityThreadSyncHandlerFactory :
    Function1<i_2<*>, CommunityThreadSyncHandler> {
    /**
     * Needs only ObjectMapper and CommunityThreadManager, unlike the subscription and member
     * handlers, which take tables directly.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) = CommunityThreadSyncHandler(objectMapper = `$this$provider`.c().a(f_2(ObjectMapper::class.java), null), threadManager = `$this$provider`.c().a(f_2(CommunityThreadManager::class.java), null))
}
