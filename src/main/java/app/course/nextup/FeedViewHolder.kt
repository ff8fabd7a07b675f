/*
 * Bridges untyped entity binding to typed holders: updateView converts the entity with asItem and
 * passes the result, possibly null, to bindItem.
 */
package app.course.nextup

import android.view.View
import adapter.list.EntityViewHolder

abstract class FeedViewHolder<out E>(
    view: View): EntityViewHolder<Any>(view) {

    abstract fun asItem(item: Any?): E?
    abstract fun bindItem(item: @UnsafeVariance E?)
    abstract fun recycle()

    final override fun updateView(entity: Any?) {
        bindItem(asItem(entity))
    }
}
