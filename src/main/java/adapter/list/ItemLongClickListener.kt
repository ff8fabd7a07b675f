/*
 * Callback for a long press on a holder's item view, given its last bound entity.
 */
package adapter.list

interface ItemLongClickListener<E> {
    fun itemLongClicked(entity:E?, holder: EntityViewHolder<E>)
}
