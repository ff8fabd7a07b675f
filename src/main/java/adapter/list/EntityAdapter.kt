/*
 * Keeps a mutable list of entities behind a RecyclerView and turns each change into fine-grained
 * adapter notifications. Subclasses supply the id of an entity and build view holders. Ids drive
 * lookups and the reconciliation in diffList, which refreshList and refreshListBlocking use when
 * both the old and new lists are non-empty. Click listeners are handed to each holder as it is
 * created, so they must be set before holders are built. Recyclables from created holders are
 * collected and forwarded in recycle.
 */
package adapter.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.playback.host.Recyclable
import kotlinx.coroutines.runBlocking
import kotlin.math.min

abstract class EntityAdapter<E: Any, H : EntityViewHolder<E>, K: Any> : RecyclerView.Adapter<H>(), Recyclable {
    private val viewRecyclerList = mutableListOf<Recyclable>()
    val entityList = mutableListOf<E>()
    var itemOnClick: ItemClickListener<E>? = null
    var itemOnLongClick: ItemLongClickListener<E>? = null

    fun addItem(item: E, prepend: Boolean = false) {
        if (prepend) {
            entityList.add(0, item)
            notifyItemInserted(0)
        } else {
            entityList.add(item)
            notifyItemInserted(entityList.size - 1)
        }
    }

    fun addItems(list: List<E>, prepend: Boolean = false) {
        if (prepend) {
            entityList.addAll(0, list)
            notifyItemRangeInserted(0, list.size)
        } else {
            // The old size is the first new position, e.g. 3 existing plus 2 added notifies a
            // range starting at 3 with count 2.
            val ps = entityList.size
            entityList.addAll(list)
            notifyItemRangeInserted(ps, list.size)
        }
    }

    /**
     * A null on either side counts as a match, so diffList then leaves that entry alone unless
     * replacement is forced.
     */
    fun itemsMatch(i1: E?, i2: E?) = i1 == null || i2 == null || areEntitiesEquivalent(i1, i2)

    abstract fun getIdFrom(item: E?): K?

    open fun areEntitiesEquivalent(i1: E, i2: E) = i1 == i2

    fun containsId(it: K?, list: List<E>) = indexOfId(it, list) != -1

    /**
     * Linear scan comparing ids with ==; a null id never matches and gives -1, so new entities
     * without an id are always inserted by diffList.
     */
    fun indexOfId(it: K?, list: List<E>): Int {
        if (it != null) {
            list.forEachIndexed { index, t -> if (it == getIdFrom(t)) return index }
        }
        return -1
    }

    fun getItemAt(index: Int) = entityList.getOrNull(index)

    fun getItems(): List<E> = entityList

    abstract fun constructViewHolder(parent: ViewGroup, viewType: Int): H

    // Inserts, moves and updates entries to follow the new list, then drops entries whose id is gone
    fun diffList(list: List<E>, replaceItemsWithSameId: Boolean) {
        // Collects id and entity for current entries whose non-null id is absent from the new
        // list; entries with a null id are never scheduled for removal. Removal runs after the
        // loop so positions during inserts and moves follow the new list.
        val idsToRemove = entityList.mapNotNull { i -> getIdFrom(i).also { if (it != null && containsId(it, list)) return@mapNotNull null }?.let { Pair(it, i) } }
        var index = 0
        // Example: current [A, B, C], new [C, A]. B goes to idsToRemove; C is found at 2 for index
        // 0 and moved there, giving [C, A, B]; A already sits at 1 and is only replaced if forced
        // or not equivalent; B is then removed at 2.
        list.forEach { i ->
            val iid = getIdFrom(i)
            val item = indexOfId(iid, entityList)
            if (item < 0) {
                entityList.add(index, i)
                notifyItemInserted(index)
            } else if (index < item) {
                entityList.removeAt(item)
                entityList.add(index, i)
                notifyItemMoved(item, index)
            } else if (index > item) {
                entityList.add(min(index, entityList.size), i)
                entityList.removeAt(item)
                notifyItemMoved(item, index)
            } else if (item == index) {
                if(replaceItemsWithSameId || !itemsMatch(i, getItemAt(item))) {
                    entityList[item] = i
                    notifyItemChanged(item)
                }
            }
            index++
        }
        idsToRemove.forEach { p ->
            entityList.indexOf(p.second).let {
                if (it in (0 until entityList.size)) {
                    if (entityList.remove(p.second))
                        notifyItemRemoved(it)
                }
            }
        }
    }

    fun launchAction(code: () -> Unit) {
        // runBlocking runs the block on the calling thread and returns only after it finishes.
        runBlocking {
            code()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        return constructViewHolder(parent, viewType).also {
            it.getRecyclable()?.also { recyclable ->
                this.viewRecyclerList.add(recyclable)
            }
            this.itemOnClick?.also { listener ->
                it.setItemClickListener(listener)
            }
            this.itemOnLongClick?.also { listener ->
                it.setItemLongClickListener(listener)
            }
        }
    }

    open fun refreshList(list: List<E>, cleanOnUpdate: Boolean = false) {
        // Locks on entityList so concurrent refreshes don't interleave. Empty input clears
        // everything, an empty adapter gets one range insert, otherwise the lists are diffed with
        // cleanOnUpdate forcing replacement of same-id entries.
        synchronized(entityList) {
            if (list.isEmpty()) {
                entityList.clear()
                notifyDataSetChanged()
            } else if (entityList.isEmpty()) {
                entityList.let {
                    it.clear()
                    it.addAll(list)
                }
                notifyItemRangeInserted(0, entityList.size)
            } else {
                diffList(list, cleanOnUpdate)
            }
        }
    }
    /**
     * Same three cases as refreshList, run through launchAction; this path does not call
     * refreshList, so an override of it is bypassed.
     */
    fun refreshListBlocking(list: List<E>, forceRefreshAllCells: Boolean = false) {
        launchAction {
            synchronized(entityList) {
                if (list.isEmpty()) {
                    entityList.clear()
                    notifyDataSetChanged()
                } else if (entityList.isEmpty()) {
                    entityList.let {
                        it.clear()
                        it.addAll(list)
                    }
                    notifyItemRangeInserted(0, entityList.size)
                } else {
                    diffList(list, forceRefreshAllCells)
                }
            }
        }
    }

    open fun refreshSingleItemIfExists(item: E?, cleanOnUpdate: Boolean = false) {
        item?.let {
            synchronized(entityList) {
                // Replaces the entry sharing the item's id and notifies that position, then reruns
                // refreshList on the current list; a null item or unknown id changes nothing.
                val index = indexOfId(getIdFrom(item), entityList)
                if (index in (0 until entityList.size)) {
                    entityList[index] = item
                    notifyItemChanged(index)
                    refreshList(entityList)
                }
            }
        }
    }

    fun replaceItem(item: E?) {
        launchAction {
            item?.let {
                val index = indexOfId(getIdFrom(item), entityList)
                if (index in (0 until entityList.size)) {
                    entityList[index] = item
                    notifyItemChanged(index)
                    refreshList(entityList)
                }
            }
        }
    }

    open fun removeItem(item: E) {
        // Matches by equals, not by id, and removes only the first equal entry.
        val i = entityList.indexOf(item)
        if (i in (0 until entityList.size)) {
            entityList.removeAt(i)
            notifyItemRemoved(i)
        }
    }

    override fun getItemCount() = entityList.size

    override fun recycle(fully: Boolean) {
        viewRecyclerList.forEach {
            it.recycle(fully)
        }
    }
}
