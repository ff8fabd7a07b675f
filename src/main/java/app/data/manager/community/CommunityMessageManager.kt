/*
 * Saves community messages with their author member, and reads them back with both the author and
 * the last editor attached. insertOrUpdate saves the attached member first, then writes the
 * message. It copies the member's id into createdByMemberId only when that field is unset and the
 * member has an id. Both read paths resolve the two member ids through the member table, while
 * delete and clear touch only the message table.
 */
package app.data.manager.community

import app.community.db.CommunityMemberTable
import app.community.db.CommunityMessageTable
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import app.storage.tables.EntityWriter
import com.branera.branera.model.community.CommunityMessage

class CommunityMessageManager(
    val messageDao: CommunityMessageTable,
    val memberDao: CommunityMemberTable
) : EntityWriter<CommunityMessage> {
    override fun delete(model: CommunityMessage) {
        messageDao.delete(model)
    }

    override fun clearAll() = messageDao.clearAll()

    override fun insertOrUpdate(model: CommunityMessage): PutResult {
        model.member?.let {
            if (model.createdByMemberId == null && it.id != null) {
                model.createdByMemberId = it.id
            }

            memberDao.insertOrUpdate(it)
        }

        return messageDao.insertOrUpdate(model)
    }

    fun findMessageById(id: Int?): CommunityMessage? {
        val foundMessage = messageDao.findMessageById(id)
        foundMessage?.apply {
            this.member = memberDao.findMemberById(createdByMemberId)
            this.lastEditedMember = memberDao.findMemberById(lastEditedByMemberId)
        }
        return foundMessage
    }

    /**
     * Runs two member lookups per message, passing null ids to findMemberById as they are.
     */
    fun loadMessages(threadId: Int?): List<CommunityMessage> {
        val messageList = messageDao.findMessagesByThreadId(threadId)
        messageList.forEach {
            it.member = memberDao.findMemberById(it.createdByMemberId)
            it.lastEditedMember = memberDao.findMemberById(it.lastEditedByMemberId)
        }
        return messageList
    }
}
