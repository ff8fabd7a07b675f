/*
 * Lists course authors in a dialog with a search field. Ticking or unticking an author adds or
 * removes that author's id in the injected content query, then asks the listener to reload. The
 * adapter is created once and reused across shows, so authors passed to setCourseAuthors before or
 * after show appear in it. Its current search text is reapplied whenever the list changes. Each
 * show inflates a fresh view and AlertDialog, and that dialog is kept until hide dismisses it.
 */
package com.branera.branera.training.filter

import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.query.ContentFilter
import app.filter.author.AuthorFilterAdapter
import com.branera.branera.R
import com.branera.branera.model.CourseAuthor
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * The dialog in which the user picks the authors the training list is filtered by. Each change is
 * written into the shared [ContentFilter] and the [Listener] is asked to reload the list.
 */
class AuthorFilterDialog(private val context: Context) : KodeinAware {

    interface Listener {
        fun onCategoriesRefreshRequested()
    }

    /**
     * The container is looked up from the given context, and queryBuilder is resolved from it on
     * first use.
     */
    override val kodein by closestKodein(context)

    private val queryBuilder: ContentFilter by instance()

    private var listener: Listener? = null

    /**
     * Built on first use and kept for the dialog object's lifetime, so its list and search text
     * carry over between shows.
     */
    private val adapter by lazy { AuthorFilterAdapter(queryBuilder) }

    private var courseAuthors: List<CourseAuthor> = emptyList()

    private var dialog: AlertDialog? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setCourseAuthors(courseAuthors: List<CourseAuthor>) {
        // The list is copied, so the caller can change its own list afterwards without changing
        // the one shown here.
        this.courseAuthors = courseAuthors.toList()
        adapter.refreshList(this.courseAuthors)
        // Reapplies the text already typed, so a newly given list appears narrowed to the current
        // search.
        adapter.applyTextFilter(adapter.searchValue)
    }

    /** There is something to filter by once authors are known. */
    fun isFiltering(): Boolean = courseAuthors.isNotEmpty()

    /**
     * False before the first show and after hide, because the dialog reference is then null.
     */
    fun isShowing(): Boolean = dialog?.isShowing == true

    fun show() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_world_list_filter, null)

        view.findViewById<RecyclerView>(R.id.dialog_world_list_filter_architect_list)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // Set again on every show. Each click changes the query at once, not when Done is pressed.
        adapter.itemOnClick = object : ItemClickListener<CourseAuthor> {
            override fun itemClicked(t: CourseAuthor?, entityViewHolder: EntityViewHolder<CourseAuthor>) {
                // The holder has already written the new checked state into the author.
                if (t?.selected == true) {
                    queryBuilder.contentQuery.withAuthor(t.authorId)
                } else {
                    queryBuilder.contentQuery.withoutAuthor(t?.authorId)
                }
                // Called after every click, whether an author was added or removed.
                listener?.onCategoriesRefreshRequested()
            }
        }
        view.findViewById<EditText>(R.id.dialog_world_list_filter_architect_search)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                adapter.applyTextFilter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Done only dismisses, because the query has already been updated by each click.
        dialog = AlertDialog.Builder(context).setView(view).create().also { alertDialog ->
            view.findViewById<Button>(R.id.dialog_world_list_filter_done)?.setOnClickListener {
                alertDialog.dismiss()
            }
            alertDialog.show()
        }
    }

    fun hide() {
        dialog?.dismiss()
        dialog = null
    }
}
