/*
 * Deletable-list version of the rating adapter: when showRatingsView is true it adds one rating
 * row after the regular items. It creates and binds that row apart from the normal rows the
 * subclass builds, and sends clicks on it, with the subclass's Rateable item, to
 * ratingItemClickedListener. Binding first runs the DeletableAdapter's own binding for every
 * holder.
 */
package h.d.a.n0.rating.view

import adapter.list.EntityViewHolder
import android.view.View
import android.view.ViewGroup
import app.deletable.DeletableAdapter
import app.deletable.DeletableHolder
import app.ratings.Rateable
import h.d.a.n0.rating.RatingItemClickedListener

abstract class RatingsViewAdapter<E : Any, K : Any>(
    val showRatingsView: Boolean = true
) : DeletableAdapter<E, DeletableHolder<E>, K>() {

    var ratingItemClickedListener: RatingItemClickedListener? = null

    /**
     * After the toggled items are removed, an empty list also drops the rating row, which then
     * sits at position 0 because no regular items come before it.
     */
    override fun removeToggledItems(deleteImmediately: Boolean): List<E> =
        super.removeToggledItems(deleteImmediately).also { removedItems ->
            if (this.getRegularItemCount() == 0)
                notifyItemRemoved(0)
        }

    /**
     * With showRatingsView false every position is a normal row; otherwise the position equal to
     * the regular item count is the rating row.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < this.getRegularItemCount() || !this.showRatingsView)
            this.normalItemType(position)
        else
            ITEM_TYPE_RATING

    open fun normalItemType(position: Int): Int {
        return ITEM_TYPE_NORMAL
    }

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): DeletableHolder<E> =
        if (viewType == ITEM_TYPE_RATING)
            this.createRatingViewHolder(parent)
        else
            this.createNormalViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: DeletableHolder<E>, position: Int, element: E?) {
        super.onBindViewHolder(holder, position, element)
        if (holder is RatingsViewHolder<*>) {
            this.ratingItemClickedListener?.let { rateClickedListener ->
                holder.itemView.setOnClickListener(RatingsViewClickListener(rateClickedListener, holder))
            }
        } else {
            this.bindNormalViewHolder(holder, position)
        }
    }

    override fun getItemCount(): Int {
        var count = super.getItemCount()
        // 5 items give 6 rows with the rating view shown and 5 without it, while 0 items give 0
        // either way.
        if (this.showRatingsView) {
            count = if (count == 0) 0 else count +1
        }

        return count
    }

    open fun getRegularItemCount(): Int {
        return this.getItems().size
    }

    abstract fun bindNormalViewHolder(holder: EntityViewHolder<E>, position: Int)

    abstract fun getRatingItem(): Rateable

    abstract fun createNormalViewHolder(parent: ViewGroup, viewType: Int): DeletableHolder<E>

    abstract fun createRatingViewHolder(parent: ViewGroup): DeletableHolder<E>

    inner class RatingsViewClickListener internal constructor(private val listener: RatingItemClickedListener, private val holder: DeletableHolder<E>) : View.OnClickListener {
        override fun onClick(v: View) {
            this.listener.onRatingItemClicked(getRatingItem())
        }
    }

    companion object {
        const val ITEM_TYPE_RATING = 1
        const val ITEM_TYPE_NORMAL = 0
    }

    /**
     * Every element, the rating row included, gets the same fixed title.
     */
    override fun getEntityTitle(element: E?): CharSequence = "Rate Me!"
}
