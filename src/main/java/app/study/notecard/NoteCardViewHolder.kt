/*
 * Draws one note card row: a selected row gets the primary color as background, white stars and
 * the caller's text color, while an unselected row gets a white background with stars and order
 * text in the primary color. The star image is the card's mastery image, or New's when the card or
 * its mastery is null, and the order number is always made visible. bind stores the selection flag
 * and color before calling updateWithEntity, because updateView reads both.
 */
package app.study.notecard

import adapter.list.EntityViewHolder
import app.mobile.common.ui.viewholder.updateWithEntity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.ids.ViewIdConstants
import com.branera.branera.R
import com.branera.branera.model.NoteCard
import com.branera.branera.model.NoteCardMastery

class NoteCardViewHolder(itemView: View) : EntityViewHolder<NoteCard>(itemView) {
    /**
     * Both fields are set only in bind and read in updateView; a recycled holder keeps the
     * previous row's values until bind runs again.
     */
    private var isSelected: Boolean = false

    private var selectedTextColor = 0

    override fun updateView(entity: NoteCard?) {
        if (isSelected) {
            itemView.setBackgroundColor(primaryColor)
            itemView.findViewById<ImageView>(ViewIdConstants.content_note_card_viewholder_stars)?.setColorFilter(ContextCompat.getColor(itemView.context, R.color.white))
            itemView.findViewById<ImageView>(ViewIdConstants.content_note_card_viewholder_stars)?.setImageResource(entity?.mastery?.let { mastery -> mastery.associatedImage } ?: NoteCardMastery.New.associatedImage)
            // The template writes the order as text, so a null card or null order appears as the
            // word null.
            itemView.findViewById<TextView>(ViewIdConstants.content_note_card_viewholder_order)?.text = "${entity?.notecardOrder}"
            itemView.findViewById<TextView>(ViewIdConstants.content_note_card_viewholder_order)?.setTextColor(selectedTextColor)
        } else {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            itemView.findViewById<ImageView>(ViewIdConstants.content_note_card_viewholder_stars)?.setColorFilter(primaryColor)
            itemView.findViewById<ImageView>(ViewIdConstants.content_note_card_viewholder_stars)?.setImageResource(entity?.mastery?.let { mastery ->
                mastery.associatedImage
            } ?: NoteCardMastery.New.associatedImage)
            itemView.findViewById<TextView>(ViewIdConstants.content_note_card_viewholder_order)?.text = "${entity?.notecardOrder}"
            itemView.findViewById<TextView>(ViewIdConstants.content_note_card_viewholder_order)?.setTextColor(primaryColor)
        }
        // Set after either branch so the order text shows for both selected and unselected rows.
        itemView.findViewById<TextView>(ViewIdConstants.content_note_card_viewholder_order)?.visibility = View.VISIBLE
    }

    /**
     * Bind the noteCard to the viewHolder
     */
    fun bind(entity: NoteCard, isSelected: Boolean, selectedTextColor: Int) {
        this.isSelected = isSelected
        this.selectedTextColor = selectedTextColor
        updateWithEntity(entity)
    }
}
