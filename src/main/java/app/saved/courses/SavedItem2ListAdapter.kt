/*
 * Turns saved entries, each a Content paired with an Int, into rows of a deletable list. Rows are
 * identified by the content's id, and an entry counts as unchanged only when its content and its
 * number both match.
 */
package app.saved.courses

import android.view.LayoutInflater
import android.view.ViewGroup
import app.deletable.DeletableAdapter
import com.branera.branera.R
import com.branera.branera.model.Content

/**
 * Maintains the list of saved items.
 */
class SavedItem2ListAdapter : DeletableAdapter<Map.Entry<Content, Int>, SavedItemViewHolder, String>() {

    /**
     * Yields null when the entry itself is null or its content has no id.
     */
    override fun getIdFrom(entity: Map.Entry<Content, Int>?): String? {
        return entity?.key?.id
    }

    /**
     * A change in the Int alone, say 2 to 3 for the same content, makes the row non-equivalent
     * even though its id matches.
     */
    override fun areEntitiesEquivalent(oldEntity: Map.Entry<Content, Int>, newEntity: Map.Entry<Content, Int>): Boolean {
        return oldEntity.key == newEntity.key &&
                oldEntity.value == newEntity.value
    }

    /**
     * Bind the entity to the view holder.
     */
    override fun onBindViewHolder(viewHolder: SavedItemViewHolder, position: Int, entity: Map.Entry<Content, Int>?) {
        super.onBindViewHolder(viewHolder, position, entity)
        viewHolder.updateWithEntity(entity)
    }

    /**
     * Create a new view holder.
     */
    override fun constructViewHolder(parent: ViewGroup, viewType: Int): SavedItemViewHolder {
        val savedItemView = LayoutInflater.from(parent.context).inflate(R.layout.content_saved_course_line_item, parent, false)
        val savedItemHolder = SavedItemViewHolder(savedItemView)
        // Gives each new holder this adapter so that toggling delete on its row reaches the
        // adapter.
        savedItemHolder.setItemDeleteToggled(this)
        return savedItemHolder
    }

}
