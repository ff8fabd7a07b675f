/*
 * Lays out entities in a multi-column grid with sections, inserting placeholder cells so that each
 * new section starts on a fresh row. refreshList rebuilds entityOffsets, which maps every adapter
 * position to an entity index and a placeholder flag. Item count, section titles and binding all
 * read that mapping through toEntityPosition. Offsets are rebuilt only in refreshList, so set the
 * column count and section settings before calling it.
 */
package adapter.list

import android.graphics.Color
import app.core.widget.SectionAdapterHost
import java.util.AbstractMap.SimpleEntry as CorrectSubmittedPair

abstract class EntityAdapter2<E: Any, H: EntityViewHolder<E>, K: Any>: EntityAdapter<E, H, K>(),
    SectionAdapterHost {
    private var showColumnCount = 1

    final override fun setColumnCount(count: Int) {
        // Counts below one are clamped to one. The new value takes effect only at the next
        // refreshList.
        showColumnCount = if (count < 1) 1 else count
    }

    var hasSections = false
    open var primaryColor = Color.parseColor("#17B298")

    open var primaryTextColor = Color.BLACK

    // Per adapter position: how many placeholder cells precede it, and whether it is a placeholder itself
    val entityOffsets = mutableListOf<Map.Entry<Int, Boolean>>()

    override fun refreshList(list: List<E>, animate: Boolean) {
        entityOffsets.clear()
        entityOffsets += buildEntityOffsets(list)
        // Empty offsets mean a single column, no sections or an empty list, so positions map one
        // to one and the base update path is used. Otherwise the whole list is replaced without
        // animation.
        if(entityOffsets.isEmpty()){
            super.refreshList(list, animate)
        }else{
            val items = list.toList()
            entityList.clear()
            entityList += items
            notifyDataSetChanged()
        }
    }

    open fun getEntityTitle(entity: E?): CharSequence{
        return ""
    }

    override fun hasSections(): Boolean {
        return hasSections
    }

    final override fun getSectionTitle(i: Int): CharSequence {
        // A placeholder maps to the entity before it, so padding cells report the previous
        // section's title.
        return getEntityTitle(getItemAt(toEntityPosition(i)))
    }

    override fun getSectionColor(i: Int): Int {
        return primaryColor
    }

    override fun getHeaderTextColor(i: Int): Int {
        return primaryTextColor
    }

    /**
     * Example: 3 columns, titles A, A, B give (0,false), (0,false), (1,true), (1,false).
     */
    fun buildEntityOffsets(list: List<E>):List<Map.Entry<Int, Boolean>>{
        val newOffsets = mutableListOf<Map.Entry<Int, Boolean>>()

        if (showColumnCount > 1 && hasSections()) {
            // Each section break pads the rest of the current row with placeholders.
            val diff = showColumnCount - 1
            var offset = 0

            for ((index, entity) in list.withIndex()) {
                val prevEntity = list.getOrNull(index - 1)

                // A new section that would not start a new row gets padded with placeholder cells
                if (prevEntity != null
                    && getEntityTitle(entity) != getEntityTitle(prevEntity)
                    && (index + offset) % showColumnCount > 0
                ) {
                    // Pads up to the end of the row. With 3 columns and a break at grid slot 2, 3
                    // - 2 = 1 placeholder is added. Each placeholder's key is the offset after
                    // counting that placeholder.
                    repeat(diff + 1 - (index + offset) % showColumnCount) {
                        offset++
                        newOffsets += CorrectSubmittedPair(offset, true)
                    }
                }

                newOffsets += CorrectSubmittedPair(offset, false)
            }
        }

        return newOffsets
    }

    final override fun onBindViewHolder(viewHolder: H, position: Int) {
        val entityPosition = toEntityPosition(position)
        // Placeholder cells are bound with a null entity but still receive the mapped position.
        val isDummy = entityOffsets.getOrNull(position)?.value ?: false
        val isNotDummy = !isDummy
        onBindViewHolder(viewHolder, entityPosition, if (isNotDummy) getItemAt(entityPosition) else null
        )
    }

    fun toEntityPosition(position: Int): Int{
        // Subtracts the placeholders seen so far. In the documented example, position 3 minus
        // offset 1 gives entity 2. Positions past the table map unchanged.
        return position - (entityOffsets.getOrNull(position)?.key ?: 0)
    }

    abstract fun onBindViewHolder(viewHolder: H, position: Int, entity:E?)

    override fun getItemCount(): Int {
        // The last entry's key is the total number of placeholders added.
        return entityList.size + (entityOffsets.lastOrNull()?.key ?: 0)
    }

    override fun getItemViewType(i: Int): Int {
        return -1
    }
}
