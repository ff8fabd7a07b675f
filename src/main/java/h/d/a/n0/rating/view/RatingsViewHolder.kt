/*
 * Deletable-list holder for the rating row. At construction it sets the subclass's text view from
 * a format string, with the lowercased title string or, when titleRes is not positive, an empty
 * string, and it installs a long-click listener.
 */
package h.d.a.n0.rating.view

import android.view.View
import android.widget.TextView
import com.branera.branera.R
import app.deletable.DeletableHolder

abstract class RatingsViewHolder<E>(itemView: View, titleRes: Int = 0) : DeletableHolder<E>(itemView) {

    init {
        itemView.context?.let { context ->
            this.getRatingTextView()?.let {
                it.text = context.getString(R.string.ratings_rate_this, if (titleRes > 0) context.getString(titleRes).toLowerCase() else "")
            }
        }

        // The shared listener returns true, so every long click on the rating row is reported as
        // handled.
        itemView.setOnLongClickListener(ConsumeLongClickListener)
    }

    override fun updateView(element: E?) {
        //Do nothing
    }

    abstract fun getRatingTextView(): TextView?

    object ConsumeLongClickListener: View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean = true
    }
}
