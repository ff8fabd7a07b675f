/*
 * Adds a fixed pixel gap around each item along one axis: top and bottom for vertical lists, left
 * and right for horizontal ones.
 */
package adapter.list

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import app.core.widget.Orientation

class SpacingItemDecoration(private val orientation: Orientation, private val mItemOffset: Int) : RecyclerView.ItemDecoration() {

    constructor(orientation: Orientation, context: Context, @DimenRes idDimen: Int) : this(orientation, context.resources.getDimensionPixelSize(idDimen))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        if (orientation == Orientation.Vertical)
            // Both sides get the offset, so neighbours sit twice apart, e.g. 8 px gives 16 px
            // between rows.
            outRect.set(0, mItemOffset, 0, mItemOffset)
        else if (orientation == Orientation.Horizontal)
            outRect.set(mItemOffset, 0, mItemOffset, 0)
    }
}
