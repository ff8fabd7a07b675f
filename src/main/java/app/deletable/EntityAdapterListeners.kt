package app.deletable

import adapter.list.EntityAdapter
import adapter.list.ItemClickListener
import adapter.list.ItemLongClickListener

/** Sets the listener every new holder of this adapter reports its clicks to. */
fun <E : Any> EntityAdapter<E, *, *>.setItemOnClick(listener: ItemClickListener<E>?) {
    itemOnClick = listener
}

/** Sets the listener every new holder of this adapter reports its long clicks to. */
fun <E : Any> EntityAdapter<E, *, *>.setItemOnLongClick(listener: ItemLongClickListener<E>?) {
    itemOnLongClick = listener
}
