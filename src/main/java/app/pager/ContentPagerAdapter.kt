package app.pager

import android.content.res.ColorStateList
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.viewpager.widget.PagerAdapter
import com.branera.branera.R.layout as LayoutRes
import app.dialog.ViewIds
import app.util.SnackbarHelper
import com.google.android.material.tabs.TabLayout
import com.branera.core.model.keyword.Key
import com.branera.core.widget.recyclerview.CoreRecyclerView

/**
* Pager adapter that shows content
*/
abstract class ContentPagerAdapter(count: Int): PagerAdapter() {
    // callback to trigger when the views of a page are instantiated
    interface ViewInstantiatedCallback {
        fun onViewInstantiated(position: Int)
    }

    private var associatedTabLayout: TabLayout? = null
    private var viewsInstantiatedCallback: ViewInstantiatedCallback? = null

    /**
     * A slot stays null until its page is first instantiated. destroyItem does not clear it, so a
     * slot keeps its last inflated layout after the page is removed.
     */
    val layoutList = arrayOfNulls<FrameLayout>(count)

    override fun getPageTitle(position: Int): CharSequence? {
        return getPageTitleText(position)
    }

    /**
     * Return the title for this tab
     * @param position the page position
     */
    abstract fun getPageTitleText(position: Int): CharSequence


    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val layout =
            LayoutInflater
                .from(collection.context)
                .inflate(
                    LayoutRes.content_pager_recyclerview,
                    collection,
                    false
                ) as FrameLayout
        // The layout is stored before the callback runs, so the callback can already reach the
        // page's views through getProgressBar, getEmptyView and getRecyclerView. The layout is not
        // yet attached to the pager at that point.
        layoutList[position] = layout

        viewsInstantiatedCallback?.onViewInstantiated(position)

        collection.addView(layoutList[position])
        return layout
    }

    /**
     * The object returned by instantiateItem is the page view itself, so an identity check is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    /**
     * Removes all views from the recycler view of each page
     */
    fun removeAllRecyclerViews() {
        val recyclerList = ArrayList<CoreRecyclerView?>()

        for (index in 0 until layoutList.size) {
            recyclerList.add(getRecyclerView(index))
        }

        // Nulls come from pages that were never instantiated and are skipped.
        recyclerList.toList().forEach {
            it?.removeAllViews()
        }
    }

    fun stopAllScrolling() {
        layoutList.indices.forEach { index ->
            getRecyclerView(index)?.stopScroll()
        }
    }

    /**
     * Set the loading progress, and its color in lollipop
     * @param position the page position
     * @param color the color
     * @param visibility the visibility
     */
    fun setLoadingProgress(position: Int, @ColorInt color: Int, visibility: Int) {
        val progressBar = getProgressBar(position)

        // With no progress bar, nothing changes, including the empty view.
        if (progressBar != null) {
            setProgress(position, visibility)

            // Tint lists need API 21. Older devices only get the visibility change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.progressTintList = ColorStateList.valueOf(color)
                progressBar.indeterminateTintList = ColorStateList.valueOf(color)
            }
        }
    }

    /**
     * Update the loading progress view
     * @param position the page position
     * @param visibility the visibility, such as View.GONE
     */
    fun setProgress(position: Int, visibility: Int) {
        val progressBar = getProgressBar(position)

        // Any progress update, shown or hidden, clears and hides the empty message.
        hideEmptyView(position)

        if (progressBar != null) {
            SnackbarHelper.setVisibilityIfNeeded(progressBar, visibility)
        }
    }

    fun setViewsInstantiatedCallback(callback: ViewInstantiatedCallback?) {
        viewsInstantiatedCallback = callback
    }

    /**
     * Show this message
     * @param position the page position
     * @param keyMessage the message to display
     */
    fun showKeyMessage(position: Int, keyMessage: Key) {
        // Hiding the progress also blanks the empty view, so the message is set after it.
        setProgress(position, View.GONE)

        getEmptyView(position)?.apply {
            visibility = View.VISIBLE
            text = keyMessage.get()
        }
    }

    /**
     * Get the progress bar
     * @param position the page position
     */
    fun getProgressBar(position: Int): ProgressBar? {
        return if (position in 0 until layoutList.size) {
            layoutList[position]?.findViewById(ViewIds.content_pager_recyclerview_view_loading)
        } else {
            null
        }
    }

    /**
     * Get the recyclerview
     * @param position the page position
     */
    fun getRecyclerView(position: Int): CoreRecyclerView? {
        // Unlike the other getters, this one has no range check. A position outside 0 until count
        // throws instead of returning null.
        return layoutList[position]?.findViewById(ViewIds.content_pager_recyclerview_view_recyclerview)
    }

    /**
     * Get the empty text view
     * @param position the page position
     */
    fun getEmptyView(position: Int): TextView? {
        return if (position in 0 until layoutList.size) {
            layoutList[position]?.findViewById(ViewIds.content_pager_recyclerview_item_nothing_here)
        } else {
            null
        }
    }

    /**
     * Hide empty view
     * @param position the page position
     */
    fun hideEmptyView(position: Int) {
        getEmptyView(position)?.apply {
            text = ""
            visibility = View.GONE
        }
    }

    /**
     * Associate this with tab layout
     */
    fun setAssociatedTabLayout(tabLayout: TabLayout?) {
        associatedTabLayout = tabLayout
    }

    /**
     * Assigns the listener to the empty view
     * @param position the page position
     */
    fun setEmptyViewClickListener(position: Int, onClickListener: View.OnClickListener?) {
        // A null listener leaves any existing listener in place.
        onClickListener ?: return
        getEmptyView(position)?.apply {
            // Raising the view in its parent's child order puts it above overlapping siblings, so
            // it gets the taps.
            bringToFront()
            setOnClickListener(onClickListener)
        }
    }
}
