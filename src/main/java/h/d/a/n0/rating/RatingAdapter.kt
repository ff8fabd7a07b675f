/*
 * Appends one rating row after the normal rows of a list adapter, and sends view types, holder
 * creation and binding either to the rating holder or to subclass hooks for normal rows.
 * Subclasses supply the normal row count, the normal holders and their binding, and the Rateable
 * item. A click on the rating row passes that item to the listener in ratingItemClickedListener.
 */
package h.d.a.n0.rating

import adapter.list.EntityAdapter
import adapter.list.EntityViewHolder
import android.view.View
import android.view.ViewGroup
import app.ratings.Rateable

abstract class RatingAdapter<E : Any, K : Any> : EntityAdapter<E, EntityViewHolder<E>, K>() {

    var ratingItemClickedListener: RatingItemClickedListener? = null

    /**
     * Positions below the normal count are normal rows, and the one position equal to that count
     * is the rating row: with 3 normal items, position 3 gives ITEM_TYPE_RATING.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < this.getNormalItemCount())
            normalItemType(position)
        else
            ITEM_TYPE_RATING

    open fun normalItemType(position: Int): Int {
        return ITEM_TYPE_NORMAL
    }

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): EntityViewHolder<E> =
        if (viewType == ITEM_TYPE_RATING)
            this.createRatingViewHolder(parent)
        else
            this.createNormalViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: EntityViewHolder<E>, position: Int) {
        // Rating rows get no element binding, only a click listener, and only when a listener is
        // set at bind time.
        if (holder is RatingViewHolder<*>) {
            this.ratingItemClickedListener?.let { rateClickedListener ->
                holder.itemView?.setOnClickListener(RatingClickListener(rateClickedListener, holder))
            }
        } else {
            this.bindNormalViewHolder(holder, position)
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the rating item, only when there are normal items
        var count = getNormalItemCount()
        // With 3 normal items there are 4 rows, and with 0 there are 0, so an empty list shows no
        // lone rating row.
        if (count > 0) {
            count++
        } else {
            count = 0
        }

        return count
    }

    abstract fun bindNormalViewHolder(holder: EntityViewHolder<E>, position: Int)

    abstract fun getRatingItem(): Rateable

    abstract fun createNormalViewHolder(parent: ViewGroup, viewType: Int): EntityViewHolder<E>

    abstract fun createRatingViewHolder(parent: ViewGroup): RatingViewHolder<E>

    abstract fun getNormalItemCount(): Int

    inner class RatingClickListener internal constructor(private val listener: RatingItemClickedListener, private val holder: EntityViewHolder<E>) : View.OnClickListener {
        override fun onClick(v: View) {
            this.listener.onRatingItemClicked(this@RatingAdapter.getRatingItem())
        }
    }

    companion object {
        const val ITEM_TYPE_RATING = 1
        const val ITEM_TYPE_NORMAL = 0
    }
}
