/*
 * Builds a CommunityMessageSyncHandler by resolving the ObjectMapper and CommunityMessageManager
 * from Kodein. It has the same shape as MapperAdapterFactory, with the message manager in place of
 * the group manager.
 */
package app.di.bindings

import app.data.manager.community.CommunityMessageManager
import app.sync.community.CommunityMessageSyncHandler
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object MapperPairFactory : (NoArgBindingKodein<*>) -> CommunityMessageSyncHandler {
    override fun invoke(scope: NoArgBindingKodein<*>): CommunityMessageSyncHandler {
        val mapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null) as ObjectMapper
        val manager = scope.dkodein.Instance(
            TT(CommunityMessageManager::class.java),
            null
        ) as CommunityMessageManager
        // The mapper goes first and the manager second, matching the handler's positional
        // parameters.
        return CommunityMessageSyncHandler(mapper, manager)
    }
}
