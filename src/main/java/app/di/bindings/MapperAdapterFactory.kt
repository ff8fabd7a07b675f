/*
 * Builds a CommunityGroupSyncHandler from the Kodein-bound Jackson ObjectMapper and
 * CommunityGroupManager, passed positionally in that order.
 */
package app.di.bindings

import app.data.manager.community.CommunityGroupManager
import app.sync.community.CommunityGroupSyncHandler
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object MapperAdapterFactory : (NoArgBindingKodein<*>) -> CommunityGroupSyncHandler {
    override fun invoke(scope: NoArgBindingKodein<*>): CommunityGroupSyncHandler {
        val mapper = scope.dkodein.Instance(TT(ObjectMapper::class.java), null) as ObjectMapper
        val manager = scope.dkodein.Instance(
            TT(CommunityGroupManager::class.java),
            null
        ) as CommunityGroupManager
        // BindingChainFactory, BindingFactory and ChainFactory each look up this handler type for
        // their commands.
        return CommunityGroupSyncHandler(mapper, manager)
    }
}
