/*
 * Tracks which entities are marked for deletion in a map keyed by getIdFrom, and keeps each
 * holder's delete state in step with it. A mark toggles on a long-click when the holder allows
 * deletion, or through onDeleteToggled, and every change notifies the optional DeleteListener.
 * removeToggledItems ends a selection: it either removes or redraws the marked items and then
 * clears the map. onBindViewHolder reapplies the mark when a row is rebound.
 */
package app.deletable

import adapter.list.EntityAdapter2
import adapter.list.EntityViewHolder
import adapter.list.ItemLongClickListener

abstract class DeletableAdapter<E : Any, H : DeletableHolder<E>, K : Any> : EntityAdapter2<E, H, K>(),
        DeleteToggleListener<E> {

    interface DeleteListener {
        fun onDeleteSelectionChanged()
    }

    /**
     * Null entities and holders that can't delete are ignored.
     */
    init {
        setItemOnLongClick(object : ItemLongClickListener<E> {
            override fun itemLongClicked(entity: E?, holder: EntityViewHolder<E>) {
                if (holder is DeletableHolder<E> && holder.canDelete()) {
                    entity?.let {
                        holder.applyDeleteEnabled(toggleItemDelete(it))
                    }
                }
            }
        })
    }

    private var deleteableListener: DeleteListener? = null

    val deleteToggledList = HashMap<K, E>()

    override fun onDeleteToggled(entity: E?, holder: DeletableHolder<E>) {
        entity?.let {
            val enabled = toggleItemDelete(it)
            holder.applyDeleteEnabled(enabled)
        }
    }

    // Returns true when the entity is now marked for deletion.
    fun toggleItemDelete(entity: E): Boolean = getIdFrom(entity)?.let { entId ->
        when {
            // An entity with a null id skips this when and yields false without notifying the
            // listener.
            !deleteToggledList.containsKey(entId) -> {
                deleteToggledList[entId] = entity
                deleteableListener?.onDeleteSelectionChanged()
                true
            }
            else -> {
                deleteToggledList.remove(entId)
                deleteableListener?.onDeleteSelectionChanged()
                false
            }
        }
    } ?: false

    open fun removeToggledItems(remove: Boolean): List<E> {
        // The values are copied first so the returned list survives the clear below.
        val itemList = ArrayList<E>()
        itemList.addAll(deleteToggledList.values)

        when (remove) {
            // Otherwise marked items still in entityList are notified as changed, so their rebind
            // shows them unmarked once the map is cleared.
            true -> itemList.reversed().forEach { item -> removeItem(item) }
            else -> deleteToggledList.values
                    .forEach { item ->
                        val index = entityList.indexOf(item)
                        if (index in 0 until entityList.size) {
                            notifyItemChanged(index)
                        }
                    }
        }

        deleteToggledList.clear()

        return itemList
    }

    fun hasToggledItems() = deleteToggledList.size > 0

    override fun onBindViewHolder(holder: H, position: Int, item: E?) {
        val enable = deleteToggledList.containsKey(getIdFrom(item))
        holder.applyDeleteEnabled(enable)
    }

    fun setDeleteableListener(deleteableListener: DeleteListener?) {
        this.deleteableListener = deleteableListener
    }
}
