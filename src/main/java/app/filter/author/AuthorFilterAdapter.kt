/*
 * Backs the author list in a filter dialog and narrows its rows by typed text. refreshList keeps
 * its own copy of every author in fullContentList and then hands the list to the base adapter.
 * applyTextFilter rebuilds the displayed rows from that copy, so a new search can bring back
 * authors that an earlier search hid. Every row is an AuthorViewHolder that shares the same
 * ContentFilter.
 */
package app.filter.author

import adapter.list.EntityAdapter
import app.mobile.common.ui.viewholder.updateWithEntity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import app.content.query.ContentFilter
import com.branera.branera.R
import com.branera.branera.model.CourseAuthor

class AuthorFilterAdapter(private val queryBuilder: ContentFilter) : EntityAdapter<CourseAuthor, AuthorViewHolder, String>() {
    /**
     * Unfiltered source that applyTextFilter reads; only refreshList replaces its contents.
     */
    private val fullContentList = mutableListOf<CourseAuthor>()

    var searchValue: String = ""

    /** The rows shown, the authors that pass the text filter. */
    private fun displayedItems() = entityList

    override fun refreshList(list: List<CourseAuthor>, notifyChanged: Boolean) {
        fullContentList.clear()
        fullContentList.addAll(list)
        super.refreshList(list, notifyChanged)
    }

    override fun areEntitiesEquivalent(oldEntity: CourseAuthor,
                                       newEntity: CourseAuthor): Boolean {
        // Two entries count as the same author when their ids match, whatever their names.
        return oldEntity.authorId == newEntity.authorId
    }

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): AuthorViewHolder {
        return AuthorViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.viewholder_filter_dialog, parent, false), queryBuilder)
    }

    fun applyTextFilter(constraint: String) {
        // The displayed rows are emptied first and then refilled below, both when the constraint
        // is blank and when it is not.
        displayedItems().clear()
        searchValue = constraint

        // Matching ignores case and all spaces
        val filterString = constraint.toLowerCase().trim { it <= ' ' }.replace(" ", "")
        if (TextUtils.isEmpty(filterString)) {
            displayedItems().addAll(fullContentList)
            notifyDataSetChanged()
        } else {
            // Example: the constraint " Ann Lee " becomes "annlee", which matches an author named
            // "Ann Leeds" ("annleeds"). An author with a null name never matches a non-blank
            // constraint.
            fullContentList.asSequence().filter { eachValue ->
                val author = eachValue.author?.toLowerCase()?.trim { it <= ' ' }?.replace(" ", "")
                author?.contains(filterString) == true
            }.forEach {
                displayedItems().add(it)
            }

            notifyDataSetChanged()
        }
    }

    override fun getIdFrom(author: CourseAuthor?): String? = author?.authorId

    override fun onBindViewHolder(holder: AuthorViewHolder, position: Int) {
        holder.updateWithEntity(getItemAt(position))
    }
}
