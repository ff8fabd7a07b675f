/*
 * Saves community threads with their options row and creator member, and reads one back with both
 * attached. A write saves the options, then the member, then the thread. The options' thread id
 * and the thread's createdByMemberId are filled from the related objects only when they are null.
 * A delete removes the options before the thread, by object when they are attached or else by
 * thread id.
 */
package app.data.manager.community

import app.community.db.CommunityMemberTable
import app.community.db.CommunityThreadOptionsTable
import app.community.db.CommunityThreadTable
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import app.storage.tables.EntityWriter
import com.branera.branera.model.community.CommunityThread

class CommunityThreadManager(
    val threadDao: CommunityThreadTable,
    val threadOptionsDao: CommunityThreadOptionsTable,
    val memberDao: CommunityMemberTable
) : EntityWriter<CommunityThread> {

    override fun delete(model: CommunityThread) {
        val options = model.options
        if (options != null) {
            threadOptionsDao.delete(options)
        } else {
            threadOptionsDao.deleteByThreadId(model.id)
        }
        threadDao.delete(model)
    }

    /**
     * Clears threads and their options but leaves member rows.
     */
    override fun clearAll() {
        threadDao.clearAll()
        threadOptionsDao.clearAll()
    }

    override fun insertOrUpdate(model: CommunityThread): PutResult {
        model.options?.let {
            if (it.threadId == null) {
                it.threadId = model.id
            }
            threadOptionsDao.insertOrUpdate(it)
        }

        model.member?.let {
            // Unlike in CommunityMessageManager, it.id is copied even when it is null, which
            // leaves createdByMemberId null.
            if (model.createdByMemberId == null) {
                model.createdByMemberId = it.id
            }
            memberDao.insertOrUpdate(it)
        }

        return threadDao.insertOrUpdate(model)
    }

    fun findThreadById(id: Int?): CommunityThread? {
        val foundThread = threadDao.findThreadById(id = id)
        foundThread?.apply {
            this.options = threadOptionsDao.getByThreadId(this.id)
            this.member = memberDao.findMemberById(this.createdByMemberId)
        }
        return foundThread
    }
}
