/*
 * Saves a subscription after first saving its attached member and group. The group goes through
 * CommunityGroupManager, so its options and creator member are written too. Delete and clear act
 * on the subscription table only.
 */
package app.data.manager.community

import app.community.db.CommunityMemberTable
import app.community.db.CommunitySubscriptionTable
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import app.storage.tables.EntityWriter
import com.branera.branera.model.community.CommunitySubscription

class CommunitySubscriptionManager(
    val subscriptionDao: CommunitySubscriptionTable,
    val memberDao: CommunityMemberTable,
    val groupManager: CommunityGroupManager
) : EntityWriter<CommunitySubscription> {
    override fun delete(model: CommunitySubscription) = subscriptionDao.delete(model)

    override fun clearAll() = subscriptionDao.clearAll()

    /**
     * Returns the subscription's PutResult only; the member and group results are dropped.
     */
    override fun insertOrUpdate(model: CommunitySubscription): PutResult {
        model.communityMember?.let {
            memberDao.insertOrUpdate(it)
        }

        model.communityGroup?.let {
            groupManager.insertOrUpdate(it)
        }

        return subscriptionDao.insertOrUpdate(model)
    }
}
