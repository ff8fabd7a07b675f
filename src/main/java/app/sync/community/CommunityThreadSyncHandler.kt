/*
 * Hooks community threads into the generic entity handler with the object mapper and thread
 * manager, and adds no behaviour of its own.
 */
package app.sync.community

import app.data.manager.community.CommunityThreadManager
import app.parsing.handler.EntityHandler
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.community.CommunityThread

class CommunityThreadSyncHandler(objectMapper : ObjectMapper, threadManager : CommunityThreadManager) :
        EntityHandler<CommunityThread, CommunityThreadManager>(objectMapper, threadManager, CommunityThread::class.java as Class<CommunityThread>) {
}
