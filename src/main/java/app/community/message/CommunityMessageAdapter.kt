/*
 * Binds CommunityMessage entities to message view holders, keyed by message id. An optional owner
 * id marks the messages whose author is that owner. Two messages with the same id count as
 * unchanged when their updatedAt values print alike.
 */
package app.community.message

import adapter.list.EntityAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import com.branera.branera.R
import com.branera.branera.model.community.CommunityMessage

class CommunityMessageAdapter(private val adminOptionsListener: CommunityMessageViewHolder.ViewHolderListener) :
        EntityAdapter<CommunityMessage, CommunityMessageViewHolder, Int>() {

    private var ownerId: Int? = null

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): CommunityMessageViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.viewholder_community_message, parent, false)
        return CommunityMessageViewHolder(view, adminOptionsListener)
    }

    override fun onBindViewHolder(holder: CommunityMessageViewHolder, position: Int) {
        val item = getItemAt(position)
        val currentLikeCount = 0
        val previousLikeCount = 0
        val previousReplyCount = ""

        // The flag is true only when an owner id is set and equals the item's createdByMemberId,
        // so a null owner never matches.
        holder.bind(item, currentLikeCount, previousLikeCount, previousReplyCount,
                ownerId != null && ownerId == item?.createdByMemberId)
    }

    fun setOwnerId(ownerId: Int?) {
        this.ownerId = ownerId
    }

    fun removeMessageById(messageId: Int) {
        // The scan runs by index, removes the first message whose id matches and returns straight
        // away. An unknown id changes nothing.
        repeat(entityList.size) {
            val item = getItemAt(it)
            if(item != null && messageId == item.id) {
                removeItem(item)
                return
            }
        }
    }

    override fun getIdFrom(model: CommunityMessage?): Int? {
        return model?.id
    }

    override fun areEntitiesEquivalent(oldEntity: CommunityMessage, newEntity: CommunityMessage): Boolean {
        // Equivalence compares the string forms, so two null updatedAt values count as equal.
        return oldEntity.updatedAt?.toString() == newEntity.updatedAt?.toString()
    }
}
