/*
 * Supplies the keyed entity handler with community messages keyed by id, narrowed by the message
 * id or thread id set beforehand through the two setters.
 */
package app.sync.community

import app.data.manager.community.CommunityMessageManager
import app.parsing.handler.KeyedEntityHandler
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.community.CommunityMessage

class CommunityMessageSyncHandler(objectMapper : ObjectMapper, communityMessageManager : CommunityMessageManager) :
        KeyedEntityHandler<CommunityMessage, CommunityMessageManager, Int?>(objectMapper, communityMessageManager, CommunityMessage::class.java as Class<CommunityMessage>) {

    private var threadId : Int? = null
    private var messageId : Int? = null

    override fun getKeyFor(entity : CommunityMessage): Int? {
        return entity.id
    }

    /**
     * A stored message matching the message id is returned alone; otherwise every message loaded
     * for the thread id is used, so a null or unknown message id falls through to the thread.
     */
    override fun loadEntities(): List<CommunityMessage> {
        dao.findMessageById(messageId)?.let {
            return listOf(it)
        }
        return dao.loadMessages(threadId)
    }
    fun setMessageId(messageId : Int?) {
        this.messageId = messageId
    }
    fun setThreadId(threadId : Int?) {
        this.threadId = threadId
    }
}
