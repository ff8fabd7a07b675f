/*
 * Saves community groups together with their options row and creator member, and reads them back
 * with those relations attached. A write saves the options first, then the member, then the group;
 * when the options' group id is unset it is filled from the group. A delete removes the options
 * before the group, by object when they are attached or else by group id. Lookups fill
 * groupOptions through findGroupOptionsById, and loadAllGroups also attaches the creator member.
 */
package app.data.manager.community

import app.community.db.CommunityGroupOptionsTable
import app.community.db.CommunityGroupTable
import app.community.db.CommunityMemberTable
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import app.storage.tables.EntityWriter
import com.branera.branera.model.community.CommunityGroup
import com.branera.branera.model.community.CommunityGroupOptions
import com.branera.branera.model.community.CommunityMember

class CommunityGroupManager(
    val groupDao: CommunityGroupTable,
    val groupOptionsDao: CommunityGroupOptionsTable,
    val memberDao: CommunityMemberTable
) : EntityWriter<CommunityGroup> {

    /**
     * Deleting by group id also removes options that are stored but not attached to this object.
     */
    override fun delete(model: CommunityGroup) {
        val options = model.groupOptions
        if (options != null) {
            groupOptionsDao.delete(options)
        } else {
            groupOptionsDao.deleteByCommunityGroupId(model.id)
        }
        groupDao.delete(model)
    }

    /**
     * Member rows are not cleared here.
     */
    override fun clearAll() {
        groupDao.clearAll()
        groupOptionsDao.clearAll()
    }

    /**
     * Returns only the group's PutResult; the write results for the options and the member are
     * discarded.
     */
    override fun insertOrUpdate(model: CommunityGroup): PutResult {
        model.groupOptions?.let {
            // Keeps any existing link and fills only a null id. If model.id is also null, the
            // options are saved with no group id.
            if (it.communityGroupId == null) {
                it.communityGroupId = model.id
            }
            groupOptionsDao.insertOrUpdate(it)
        }

        model.member?.let {
            memberDao.insertOrUpdate(it)
        }

        return groupDao.insertOrUpdate(model)
    }

    fun findGroupById(id: Int?): CommunityGroup? {
        val foundGroup = groupDao.findById(id)
        foundGroup?.apply {
            this.groupOptions = findGroupOptions(group = this)
        }
        return foundGroup
    }

    fun findMember(id: Int?): CommunityMember? = memberDao.findMemberById(id)

    fun findGroupOptions(group: CommunityGroup?): CommunityGroupOptions? =
        findGroupOptionsById(group?.id)

    fun findGroupOptionsById(id: Int?): CommunityGroupOptions? =
        groupOptionsDao.findByCommunityGroupId(communityGroupId = id)

    fun loadAllGroups(): List<CommunityGroup> {
        val allGroups = groupDao.getAll()
        allGroups.forEach {
            it.groupOptions = findGroupOptions(it)
            it.member = findMember(it.createdByMemberId)
        }

        return allGroups
    }
}
