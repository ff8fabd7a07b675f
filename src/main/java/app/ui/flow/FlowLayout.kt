/*
 * Lays out children left to right and starts a new row when the next child's width plus its side
 * margins will not fit inside the horizontal padding. onMeasure measures each visible child and
 * applies this wrap rule to size the view when a dimension is not EXACTLY. onLayout repeats the
 * row split on the measured sizes, fills allViewsList and lineHeightList, and then places the rows
 * from the top down. Each child's layout params are cast to MarginLayoutParams, which
 * generateLayoutParams creates from XML attributes.
 */
package app.ui.flow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {
    /**
     * Rows of visible children, index-aligned with lineHeightList. Both lists are cleared and
     * rebuilt on every layout pass.
     */
    private val allViewsList: MutableList<MutableList<View>> = ArrayList()
    private val lineHeightList: MutableList<Int> = ArrayList()

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams = MarginLayoutParams(context, attrs)

    override fun onLayout(isChanged: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        allViewsList.clear()
        lineHeightList.clear()

        // This is the full view width. Padding is subtracted in the wrap test below.
        val lineWidth = width
        val viewCount = childCount
        var lineHeight = 0
        var currentWidth = 0

        // Used to contain ongoing information about the child controls
        var viewList: MutableList<View> = ArrayList()
        for (i in 0 until viewCount) {
            val currentChild = getChildAt(i)
            if (currentChild.visibility == GONE) continue
            val layoutParams = currentChild.layoutParams as MarginLayoutParams
            val childWidth = currentChild.measuredWidth
            val childHeight = currentChild.measuredHeight
            // Example: width 300 with padding 10 on each side leaves 280. With 200 already used, a
            // child 70 wide with margins of 5 needs 280, which is not more, so it stays. A child
            // 71 wide wraps. If the first visible child is too wide, an empty row of height 0 is
            // stored before it.
            if (childWidth + currentWidth + layoutParams.leftMargin + layoutParams.rightMargin > lineWidth - this.paddingLeft - this.paddingRight) {
                // we need to wrap onto the next line
                lineHeightList.add(lineHeight) //since we're starting new line we store information on the current completed line
                allViewsList.add(viewList)
                // The new row's height starts at this child's outer height, so the max below
                // leaves it unchanged.
                lineHeight = layoutParams.topMargin + childHeight + layoutParams.bottomMargin
                viewList = ArrayList()
                currentWidth = 0
            }

            // carry on on this line
            currentWidth += childWidth + layoutParams.leftMargin + layoutParams.rightMargin
            lineHeight = Math.max(lineHeight, childHeight + layoutParams.topMargin + layoutParams.bottomMargin)
            viewList.add(currentChild)
        }
        // The last row is never closed inside the loop, so it is stored here. With no visible
        // children, this stores one empty row.
        lineHeightList.add(lineHeight) //add last line data
        allViewsList.add(viewList)

        // Update local controls ready for drawing later
        var lastTop = paddingTop
        var lastLeft = paddingLeft
        for (lineCount in allViewsList.indices) {
            val currentLine = allViewsList[lineCount]
            val rowHeight = lineHeightList[lineCount]
            for (j in currentLine.indices) {
                val currentView = currentLine[j]
                // GONE children get no position; they are left out when rows are split.
                if (currentView.visibility == GONE) continue
                val lp = currentView.layoutParams as MarginLayoutParams
                // Each child sits at the running left edge plus its left margin and at the row top
                // plus its top margin. Children are aligned to the top of their row.
                currentView.layout(lp.leftMargin + lastLeft,
                        lp.topMargin + lastTop,
                        lastLeft + lp.leftMargin + currentView.measuredWidth,
                        lastTop + lp.topMargin + currentView.measuredHeight)
                lastLeft += lp.leftMargin + currentView.measuredWidth + lp.rightMargin
            }

            // Prepare for next iteration
            lastLeft = this.paddingLeft
            // The next row starts below the tallest outer height of this row.
            lastTop += rowHeight
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Used to contain ongoing information about the child controls
        var maxWidth = 0
        var maxHeight = 0
        var currentHeight = 0
        var currentWidth = 0

        // Measure children
        val childCount = childCount
        for (i in 0 until childCount) {
            val currentChild = getChildAt(i)
            if (currentChild.visibility == GONE) continue
            // measureChild accounts for this view's padding but not for the child's margins. The
            // margins are added separately below.
            measureChild(currentChild, widthMeasureSpec, heightMeasureSpec)
            val layoutParams = currentChild.layoutParams as MarginLayoutParams
            val childWidth = currentChild.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
            val childHeight = currentChild.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin
            // This uses the same wrap rule as onLayout, with the margins already in childWidth.
            // maxWidth holds the widest completed row, and maxHeight holds the sum of completed
            // row heights.
            if (currentWidth + childWidth > widthSize - this.paddingLeft - this.paddingRight) {
                // we need to wrap onto the next line
                maxWidth = Math.max(maxWidth, currentWidth)
                maxHeight += currentHeight
                // The wrapping child opens the new row, so its size seeds the row instead of being
                // added to it.
                currentHeight = childHeight
                currentWidth = childWidth
            } else {
                // add to current line
                currentHeight = Math.max(currentHeight, childHeight)
                currentWidth += childWidth
            }
        }
        // Only a wrap closes a row inside the loop, so the final row is added here.
        maxWidth = Math.max(currentWidth, maxWidth)
        maxHeight += currentHeight

        // add padding of the control
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = maxWidth + this.paddingLeft + this.paddingRight
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = maxHeight + this.paddingTop + this.paddingBottom
        }

        // Store calculated dimensions
        setMeasuredDimension(widthSize, heightSize)
    }
}
