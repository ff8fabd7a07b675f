/*
 * Binds one author row of the filter dialog, with a title and a checkbox. Ticking the checkbox
 * marks the entity and reports it to the item listener. When a row is bound, its checked state is
 * read from the shared ContentFilter.
 */
package app.filter.author

import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.content.query.ContentFilter
import com.branera.branera.R
import com.branera.branera.model.CourseAuthor

class AuthorViewHolder(
    itemView: View,
    private val queryBuilder: ContentFilter
) : EntityViewHolder<CourseAuthor>(itemView) {
    override fun setItemClickListener(itemOnClickListener: ItemClickListener<CourseAuthor>) {
        itemView.findViewById<CheckBox>(R.id.viewholder_filter_dialog_checkbox)?.setOnCheckedChangeListener { _, isChecked ->
            entity?.selected = isChecked
            // Runs on every change of the checked state, whether the user ticked the box or it
            // changed in code.
            itemOnClickListener.itemClicked(entity, this)
        }

        // Clicking anywhere on the row toggles the checkbox
        itemView.setOnClickListener {
            // performClick toggles the checkbox, which runs the checked-change listener above, so
            // row clicks and checkbox clicks take the same path.
            itemView.findViewById<CheckBox>(R.id.viewholder_filter_dialog_checkbox)?.performClick()
        }
    }

    override fun updateView(author: CourseAuthor?) {
        itemView.findViewById<TextView>(R.id.viewholder_filter_dialog_title)?.text = author?.author
        // The shared ContentFilter sets the tick, not the entity's own flag, and the result is
        // copied back onto the entity so both agree.
        val isSelected = queryBuilder.isAuthorSelected(author?.authorId)

        author?.selected = isSelected
        itemView.findViewById<CheckBox>(R.id.viewholder_filter_dialog_checkbox)?.isChecked = isSelected
    }
}
