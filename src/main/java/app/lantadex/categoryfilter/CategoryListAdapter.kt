/*
 * Adapter that shows categories as filter rows and keeps a map of which rows are enabled, with an
 * optional synthetic Free Content entry at the top. refreshList seeds disabled entries before it
 * hands the list to the base adapter. setEnabledCategories replaces the map. Each view holder
 * writes back through onCategoryToggled whenever it binds or toggles, and onBindViewHolder reads
 * the map by category name to set each row's starting state.
 */
package app.lantadex.categoryfilter

import adapter.list.EntityAdapter
import app.mobile.common.ui.viewholder.updateWithEntity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.branera.core.model.Category
import com.branera.branera.R

class CategoryListAdapter(private val showFreeContentCategory: Boolean) : EntityAdapter<Category, CategoryViewHolder, String>(), CategoryClickListener {

    companion object {
        const val FREE_CONTENT_NAME = "Free Content"
        const val FREE_CONTENT_UUID = "1234567890"
    }

    /**
     * Filter state keyed by uid or name string; a key that is missing reads as disabled at bind
     * time.
     */
    private val filterEnabledList = HashMap<String, Boolean>()

    override fun refreshList(list: List<Category>, useDiff: Boolean) {
        val mutableList = list.toMutableList()
        // Only non-blank uids are recorded, each as disabled. The sort does not change the map,
        // and the list passed to the base adapter keeps its incoming order.
        mutableList
            .filter { !it.uid.isNullOrBlank() }
            .sortedWith(CategoryNameComparator)
            .forEach {
                setCategoryEnabled(it.uid.orEmpty(), false)
            }
        // Prepend the "Free Content" category
        if (showFreeContentCategory) {
            // The Free Content entry is added after the map is seeded, so its key is not recorded
            // as disabled here.
            mutableList.add(0, createFreeContentCategory())
        }
        super.refreshList(mutableList, useDiff)
    }

    override fun areEntitiesEquivalent(oldEntity: Category, newEntity: Category): Boolean {
        return oldEntity.uid == newEntity.uid && oldEntity.name == newEntity.name
    }

    override fun onCategoryToggled(category: Category?, enabled: Boolean) {
        // Stores the state under the category's name, which is the key onBindViewHolder reads. A
        // null category or a blank name leaves the map unchanged.
        setCategoryEnabled(category?.name.orEmpty(), enabled)
    }

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(
            R.layout.viewholder_world_detail_category,
            parent,
            false
        )

        // Passing this adapter as the listener routes every row's bind and toggle into
        // filterEnabledList.
        return CategoryViewHolder(root, this)
    }

    private fun createFreeContentCategory(): Category {
        return Category(
            uid = FREE_CONTENT_UUID,
            name = FREE_CONTENT_NAME
        )
    }

    override fun getIdFrom(entity: Category?): String? = entity?.uid

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, index: Int) {
        viewHolder.apply {
            getItemAt(index)?.run {
                val entity = getItemAt(index)
                updateWithEntity(
                    entity = entity,
                    downloadEnabled = filterEnabledList[this.name] ?: false
                )
            }
        }
    }

    fun setEnabledCategories(list: List<String>) {
        // Clearing the map first means only the given strings are enabled; every other key falls
        // back to false at bind time.
        filterEnabledList.clear()
        list.forEach {
            setCategoryEnabled(it, true)
        }
    }

    private fun setCategoryEnabled(category: String, shouldEnable: Boolean) {
        if (category.isNotBlank()) {
            filterEnabledList[category] = shouldEnable
        }
    }
}
