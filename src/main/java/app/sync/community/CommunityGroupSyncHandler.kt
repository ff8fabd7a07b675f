/*
 * Plugs community groups into the keyed entity handler, which gets the object mapper and group
 * manager, while these overrides supply every stored group and the group id used as its key.
 */
package app.sync.community

import app.data.manager.community.CommunityGroupManager
import app.parsing.handler.KeyedEntityHandler
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.community.CommunityGroup

class CommunityGroupSyncHandler(objectMapper : ObjectMapper, groupManager : CommunityGroupManager) :
    KeyedEntityHandler<CommunityGroup, CommunityGroupManager, Int?>(objectMapper, groupManager, CommunityGroup::class.java as Class<CommunityGroup>) {

    override fun loadEntities(): List<CommunityGroup> {
        return dao.loadAllGroups()
    }

    override fun getKeyFor(entity: CommunityGroup): Int? {
        return entity.id
    }

}
