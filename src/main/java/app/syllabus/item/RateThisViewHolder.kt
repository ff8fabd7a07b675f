/*
 * Binds the course rating card in the syllabus list. It passes the course rating name to the base
 * holder and points it at the card's title view for the rating text.
 */
package app.syllabus.item

import android.view.View
import android.widget.TextView
import h.d.a.n0.rating.view.RatingsViewHolder
import app.resources.ids.ViewIdConstants
import app.rating.RatingType as AppRatingType
import com.branera.branera.model.SyllabusItem

class RateThisViewHolder(itemView: View) : RatingsViewHolder<SyllabusItem>(itemView,
        AppRatingType.COURSE.ratingName) {

    override fun onDeleteEnabledChanged(deleteEnabled: Boolean) {
        // This does nothing for this card
    }

    /**
     * Always false, so this card is never offered for deletion.
     */
    override fun canDelete(): Boolean {
        return false
    }

    override fun getRatingTextView(): TextView? {
        return itemView.findViewById(ViewIdConstants.content_rate_this_line_item_title)
    }
}
