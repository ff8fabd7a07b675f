/*
 * Creates a CommunityThreadSyncHandler wired to the ObjectMapper and a CommunityThreadManager,
 * both looked up untagged from Kodein.
 */
package app.di.bindings

import app.data.manager.community.CommunityThreadManager
import app.sync.community.CommunityThreadSyncHandler
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CommunityThreadSyncHandlerFactory :
    Function1<NoArgBindingKodein<*>, CommunityThreadSyncHandler> {
    /**
     * The mapper is resolved before the thread manager because Kotlin evaluates arguments in the
     * order written.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) = CommunityThreadSyncHandler(objectMapper = `$this$provider`.dkodein.Instance(TT(ObjectMapper::class.java), null), threadManager = `$this$provider`.dkodein.Instance(TT(CommunityThreadManager::class.java), null))
}
