/*
 * Holds the playlist items, the selected item id and the click listener, and keeps every adapter
 * it creates in step with them. createAdapter builds an adapter inflating the layout for an
 * orientation, registers it in adapters, and seeds it with the current items. setItems and
 * setSelectedItemId then push changes to all registered adapters, and each row's selected flag is
 * recomputed from selectedItemId when it is bound.
 */
package app.playlist.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import com.branera.branera.R.layout as LayoutRes
import adapter.list.EntityAdapter
import adapter.list.ItemClickListener
import com.branera.core.model.video.PlayableEntity

class PlaylistController {

    private var itemOnClick: ItemClickListener<PlayableEntity>? = null
    val adapters = mutableListOf<EntityAdapter<PlayableEntity, PlayableViewHolder, String>>()

    val itemList = mutableListOf<PlayableEntity>()
    private var selectedItemId: String? = null

    enum class Orientation(private val layoutId: Int) {
        LANDSCAPE(
            layoutId = LayoutRes.viewholder_core_video2_playlist_landscape
        ),
        PORTRAIT(
            layoutId = LayoutRes.viewholder_core_video2_playlist
        );

        fun getLayoutId() = layoutId
    }

    fun createAdapter(orientation: Orientation): EntityAdapter<PlayableEntity, PlayableViewHolder, String> {
        return object : EntityAdapter<PlayableEntity, PlayableViewHolder, String>() {
            override fun constructViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): PlayableViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(orientation.getLayoutId(), parent, false)
                return PlayableViewHolder(view)
            }

            override fun getIdFrom(entity: PlayableEntity?): String? {
                return entity?.id
            }

            override fun onBindViewHolder(holder: PlayableViewHolder, position: Int) {
                val entity = getItemAt(position)
                // A row counts as selected only when both the entity and the selected id are
                // non-null and the ids match.
                holder.bind(
                    entity, 0, 0, "",
                    entity != null && getSelectedItemId() != null && entity.id == getSelectedItemId()
                )
            }
        }.apply {
                // The listener current at creation is passed in; calling setItemOnClick later does
                // not reach adapters that already exist.
                setItemOnClick(itemOnClick)
                if (itemList.isNotEmpty()) {
                    // A copy is passed, so later changes to itemList do not alter the list the
                    // adapter received.
                    refreshList(itemList.toList(), true)
                }
        }.also {
            adapters.add(it)
        }
    }

    fun getNextItem(): PlayableEntity? {
        // indexOfFirst gives -1 when no item matches. For example, with items a, b, c: selected b
        // gives c, selected c gives null, and an unknown or null id gives a. An empty list gives
        // null.
        val index = itemList.indexOfFirst { it.id == selectedItemId }
        return itemList.getOrNull(index + 1)
    }

    fun getSelectedItemId(): String? = selectedItemId

    fun setItems(list: List<PlayableEntity>, playableId: String) {
        // The selection is set before the items are replaced, so any redraw it triggers is
        // followed by refreshList with the new list.
        setSelectedItemId(playableId)
        itemList.clear()
        itemList.addAll(list)
        adapters.forEach {
            it.refreshList(list, true)
        }
    }

    fun setItemOnClick(itemOnClick: ItemClickListener<PlayableEntity>?) {
        this.itemOnClick = itemOnClick
    }

    fun setSelectedItemId(selectedItemId: String?) {
        if (selectedItemId == this.selectedItemId) {
            return
        }
        // Redraws happen only when a previous selection existed. The first selection, made from
        // null, skips notifyDataSetChanged, while clearing a selection to null still notifies.
        val wasUnset = this.selectedItemId == null
        this.selectedItemId = selectedItemId
        if (!wasUnset) {
            adapters.forEach {
                it.notifyDataSetChanged()
            }
        }
    }
}
