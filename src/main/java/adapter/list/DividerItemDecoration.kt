/*
 * Draws a horizontal divider drawable under each visible row of a RecyclerView and reserves room
 * for it. getItemOffsets adds the drawable's intrinsic height below each item, and onDraw paints
 * the drawable into that gap, inset on both sides by the default padding dimension.
 */
package adapter.list

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branera.branera.R
import kotlin.math.roundToInt

class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private var mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider)
    private val mBounds = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        mDivider?.also {
            outRect.set(0, 0, 0, it.intrinsicHeight)
        }?: outRect.set(0, 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager != null && mDivider != null) {
            drawDividers(c, parent)
        }
    }

    fun drawDividers(canvas: Canvas, parent: RecyclerView) {
        mDivider?.run {
            // The clip set below is undone by the restore call after the loop, so later drawing on
            // this canvas is not limited.
            canvas.save()
            val left: Int
            val right: Int
            left = parent.context.resources.getDimension(R.dimen.default_padding).toInt()
            right = parent.width - left
            canvas.clipRect(left,
                    parent.paddingTop, right,
                    parent.height - parent.paddingBottom)

            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                parent.getDecoratedBoundsWithMargins(child, mBounds)
                // Adding translationY keeps the divider attached to a row while it animates; e.g.
                // bounds bottom 200 and translationY 4.6 rounds to 5, giving bottom 205, and a 2
                // px drawable gets top 203.
                val bottom = mBounds.bottom + child.translationY.roundToInt()
                val top = bottom - intrinsicHeight
                this.setBounds(left, top, right, bottom)
                draw(canvas)
            }
            canvas.restore()
        }
    }
}
