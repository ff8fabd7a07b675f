/*
 * Fills a saved course row from an entry whose key is the course and whose value is its saved item
 * count, and shows the delete overlay from the holder's delete flag; updateWithEntity and
 * setDeleteEnabled only pass their argument on to the inherited bind and applyDeleteEnabled.
 */
package app.saved.courses

import android.view.View
import android.widget.TextView
import app.deletable.DeletableHolder
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.core.ui.AsyncWebLoadImageView

/**
 * One saved course row: the course image and title, and how many of its items are saved. A row
 * marked for deletion shows its delete overlay.
 */
class SavedItemViewHolder(itemView: View) : DeletableHolder<Map.Entry<Content, Int>>(itemView) {

    private val imageView: AsyncWebLoadImageView? = itemView.findViewById(R.id.content_saved_course_line_item_image)
    private val titleView: TextView? = itemView.findViewById(R.id.content_saved_course_line_item_title)
    private val countView: TextView? = itemView.findViewById(R.id.content_saved_course_line_item_count)
    private val deleteOverlay: View? = itemView.findViewById(R.id.content_saved_course_line_item_delete_overlay)

    fun updateWithEntity(entity: Map.Entry<Content, Int>?) {
        bind(entity)
    }

    override fun updateView(entity: Map.Entry<Content, Int>?) {
        // A null entry or title gives empty text, so a reused row never keeps an earlier course's
        // title.
        titleView?.text = entity?.key?.title ?: ""
        val count = entity?.value ?: 0
        // The count both picks the plural form and fills its placeholder, for example 1 gives the
        // one form and 3 the other form; a null entry counts as 0.
        countView?.text = itemView.resources.getQuantityString(R.plurals.saved_course_item_count, count, count)
        imageView?.layoutWithCache(entity?.key)
    }

    fun setDeleteEnabled(enable: Boolean) {
        applyDeleteEnabled(enable)
    }

    override fun canDelete(): Boolean = true

    override fun onDeleteEnabledChanged(animate: Boolean) {
        deleteOverlay?.visibility = if (getDeleteEnabled()) View.VISIBLE else View.GONE
    }
}
