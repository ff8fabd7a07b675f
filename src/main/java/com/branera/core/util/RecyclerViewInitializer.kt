package com.branera.core.util

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import adapter.list.DividerItemDecoration
import app.util.LayoutType

/**
 * Gives a list its layout manager, its adapter and, when asked, dividers between its rows.
 */
object RecyclerViewInitializer {

    /**
     * @param orientation [RecyclerView.VERTICAL] (1) or [RecyclerView.HORIZONTAL] (0)
     * @param showDividers whether a divider is drawn below each row
     * @param layoutType how the items are laid out
     * @param spanCount the number of columns (or rows, when horizontal) of a grid
     */
    @JvmStatic
    @JvmOverloads
    fun initRecyclerView(
        context: Context?,
        recyclerView: RecyclerView?,
        adapter: RecyclerView.Adapter<*>?,
        orientation: Int = RecyclerView.VERTICAL,
        showDividers: Boolean = false,
        layoutType: LayoutType = LayoutType.LINEAR,
        spanCount: Int = 1
    ) {
        // Nothing can be set up without a context or a list.
        if (context == null || recyclerView == null) return

        recyclerView.layoutManager = when (layoutType) {
            LayoutType.CENTER_SCROLL -> CenterScrollLayoutManager(context, orientation)
            LayoutType.LINEAR -> LinearLayoutManager(context, orientation, false)
            LayoutType.STAGGERED -> StaggeredGridLayoutManager(spanCount.coerceAtLeast(1), orientation)
            LayoutType.GRID -> GridLayoutManager(context, spanCount.coerceAtLeast(1), orientation, false)
        }
        if (showDividers) {
            recyclerView.addItemDecoration(DividerItemDecoration(context))
        }
        recyclerView.adapter = adapter
    }

    /** The same as [initRecyclerView]. */
    @JvmStatic
    @JvmOverloads
    fun setupRecyclerView(
        context: Context?,
        recyclerView: RecyclerView?,
        adapter: RecyclerView.Adapter<*>?,
        orientation: Int = RecyclerView.VERTICAL,
        showDividers: Boolean = false,
        layoutType: LayoutType = LayoutType.LINEAR,
        spanCount: Int = 1
    ) = initRecyclerView(context, recyclerView, adapter, orientation, showDividers, layoutType, spanCount)

    /** The same as [initRecyclerView]. */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        context: Context?,
        recyclerView: RecyclerView?,
        adapter: RecyclerView.Adapter<*>?,
        orientation: Int = RecyclerView.VERTICAL,
        showDividers: Boolean = false,
        layoutType: LayoutType = LayoutType.LINEAR,
        spanCount: Int = 1
    ) = initRecyclerView(context, recyclerView, adapter, orientation, showDividers, layoutType, spanCount)

    /**
     * A linear layout whose smooth scrolls stop with the target item in the middle of the list.
     */
    private class CenterScrollLayoutManager(context: Context, orientation: Int) :
        LinearLayoutManager(context, orientation, false) {

        override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
            val scroller = object : LinearSmoothScroller(recyclerView.context) {
                override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                    (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)

                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                    MILLISECONDS_PER_INCH / displayMetrics.densityDpi
            }
            scroller.targetPosition = position
            startSmoothScroll(scroller)
        }
    }

    private const val MILLISECONDS_PER_INCH = 100f
}
