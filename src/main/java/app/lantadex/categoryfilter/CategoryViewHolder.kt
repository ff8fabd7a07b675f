/*
 * Row view for one category filter. It shows the trimmed name and an icon: a star for the Free
 * Content entry, or otherwise the icon mapped from the name. It also paints enabled or disabled
 * colors, which are resolved once per holder. Every bind and every toggle goes through
 * applyFilterColors. That method first reports the inherited isDownloadEnabled flag to the
 * listener and then recolors the row, so the adapter's state map follows what the row shows.
 */
package app.lantadex.categoryfilter

import adapter.list.EntityViewHolder
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.ids.ViewIdConstants
import com.branera.core.model.Category
import com.branera.core.model.LegacyCategory
import com.branera.branera.R

class CategoryViewHolder(itemView: View, private val listener: CategoryClickListener) : EntityViewHolder<Category>(itemView) {

    /**
     * Resolved once from the item view's context. Enabled rows use this background, with white
     * text and a white icon tint.
     */
    private val filterEnabledBackgroundColor: Int = ContextCompat.getColor(
        itemView.context,
        R.color.learning_center_primary_blue
    )
    private val filterDisabledBackgroundColor: Int = Color.WHITE

    private val filterEnabledTextColor: Int = Color.WHITE
    private val filterDisabledTextColor: Int = ContextCompat.getColor(
        itemView.context,
        R.color.colorTextNeutral
    )

    /**
     * Disabled rows tint the icon with this darker blue, while the text uses the neutral color on
     * a white background.
     */
    private val filterDisabledIconColor: Int = ContextCompat.getColor(
        itemView.context,
        R.color.learning_center_primary_blue_dark
    )

    override fun updateView(entity: Category?) {

        val titleTextView = itemView.findViewById<TextView>(ViewIdConstants.viewholder_world_detail_category_title)
        titleTextView?.text = entity?.name.orEmpty().trim()

        // The star marks the synthetic entry; every other name goes through LegacyCategory to get
        // its icon.
        if(this.entity?.isFreeContentCategory() == true) {
            val contentImageView = itemView.findViewById<ImageView>(ViewIdConstants.viewholder_world_detail_category_image)
            contentImageView?.setImageResource(R.drawable.baseline_star_black)
        } else {
            val legacyCategory = LegacyCategory.getFromValue(entity?.name)
            val contentImageView = itemView.findViewById<ImageView>(ViewIdConstants.viewholder_world_detail_category_image)
            contentImageView?.setImageResource(legacyCategory.categoryIcon)
        }

        applyFilterColors()
    }

    /**
     * Toggles the filter state of this category and refreshes its colors
     * @return the new filter state
     */
    fun toggleFilter(): Boolean {
        isDownloadEnabled = !isDownloadEnabled
        applyFilterColors()
        return isDownloadEnabled
    }

    private fun applyFilterColors() {
        // Because the state is reported before recoloring, a plain bind writes the current state
        // back to the adapter, not only a user toggle.
        listener.onCategoryToggled(entity, isDownloadEnabled)
        when (isDownloadEnabled) {
            true -> {
                itemView.findViewById<LinearLayout>(ViewIdConstants.viewholder_world_detail_category_root)?.setBackgroundColor(filterEnabledBackgroundColor)
                itemView.findViewById<TextView>(ViewIdConstants.viewholder_world_detail_category_title)?.setTextColor(filterEnabledTextColor)
                // SRC_ATOP paints the solid color over the icon's opaque pixels only, so the shape
                // is kept and transparent areas stay clear.
                itemView.findViewById<ImageView>(ViewIdConstants.viewholder_world_detail_category_image)?.setColorFilter(filterEnabledTextColor, PorterDuff.Mode.SRC_ATOP)
            }

            false -> {
                itemView.findViewById<LinearLayout>(ViewIdConstants.viewholder_world_detail_category_root)?.setBackgroundColor(filterDisabledBackgroundColor)
                itemView.findViewById<TextView>(ViewIdConstants.viewholder_world_detail_category_title)?.setTextColor(filterDisabledTextColor)
                itemView.findViewById<ImageView>(ViewIdConstants.viewholder_world_detail_category_image)?.setColorFilter(filterDisabledIconColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /** Whether this row holds the prepended "Free Content" entry. */
    fun isFreeContentCategory() = entity?.isFreeContentCategory() == true

    /**
     * Any category whose uid equals the fixed free-content uid counts, whatever its name is.
     */
    private fun Category.isFreeContentCategory() =
        uid == CategoryListAdapter.FREE_CONTENT_UUID
}
