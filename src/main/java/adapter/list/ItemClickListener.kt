/*
 * Callback for a tap on a holder's item view, given its last bound entity.
 */
package adapter.list

interface ItemClickListener<E> {
    fun itemClicked(entity:E?, holder: EntityViewHolder<E>)
}
