/*
 * Base holder for the rating row. At construction it fills the subclass's text view from a format
 * string, inserting the lowercased title string when titleRes is positive and an empty string
 * otherwise, and it ignores updates to the bound element.
 */
package h.d.a.n0.rating

import android.view.View
import android.widget.TextView
import com.branera.branera.R
import adapter.list.EntityViewHolder

abstract class RatingViewHolder<E>(itemView: View,
                                   titleRes: Int = 0, downloadEnabled: Boolean = false)
    : EntityViewHolder<E>(itemView, downloadEnabled) {

    init {
        itemView.context?.let { context ->
            this.getRatingTextView()?.let { ratingTextView ->
                ratingTextView.text = context.getString(
                    R.string.ratings_rate_this,
                    if (titleRes > 0) context.getString(titleRes).toLowerCase() else ""
                )
            }
        }
    }

    abstract fun getRatingTextView(): TextView?

    override fun updateView(element: E?) {
        // Do nothing
    }
}
