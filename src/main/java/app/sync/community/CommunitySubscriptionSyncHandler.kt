/*
 * Supplies the keyed entity handler with community subscriptions keyed by id, and when it saves a
 * subscription it also saves the group and member nested inside it to their own tables.
 */
package app.sync.community

import app.community.db.CommunityGroupTable
import app.community.db.CommunityMemberTable
import app.community.db.CommunitySubscriptionTable
import app.parsing.handler.KeyedEntityHandler
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.community.CommunitySubscription

class CommunitySubscriptionSyncHandler(objectMapper : ObjectMapper, communitySubscriptionDao : CommunitySubscriptionTable, private val communityGroupDao: CommunityGroupTable, private val communityMemberDao: CommunityMemberTable) :
        KeyedEntityHandler<CommunitySubscription, CommunitySubscriptionTable, Int?>(objectMapper, communitySubscriptionDao, CommunitySubscription::class.java as Class<CommunitySubscription>) {

    private var groupId : Int? = null
    private var subscriptionId : Int? = null
    private var memberId : Int? = null

    override fun getKeyFor(entity : CommunitySubscription): Int? {
        return entity.id
    }

    /**
     * A subscription found for the group and member ids is returned alone; otherwise every
     * subscription for the group id set through setGroupId is loaded.
     */
    override fun loadEntities(): List<CommunitySubscription> {
        dao.findSubscription(groupId, memberId)?.let {
            return listOf(it)
        }
        return dao.getSubscriptionsByGroupId(groupId)
    }
    fun setGroupId(groupId : Int?) {
        this.groupId = groupId
    }

    /**
     * The subscription is saved first through the base class, then any embedded group and member;
     * either one may be null and is then skipped.
     */
    override fun saveEntity(model: CommunitySubscription) {
        super.saveEntity(model)
        model.communityGroup?.let {
            communityGroupDao.insertOrUpdate(it)
        }
        model.communityMember?.let {
            communityMemberDao.insertOrUpdate(it)
        }
    }
}
