/*
 * Moves and resizes a title TextView as the Toolbar it depends on changes position. Positions come
 * from styleable attributes; any field left at 0 is filled from the first layout pass in
 * initTitlePositions. Each change computes the toolbar's y relative to its first recorded y. Above
 * a fixed change point of 0.5 the title stays centred and wraps its content. Below that point it
 * slides towards the toolbar's start inset while its width shrinks.
 */
package com.branera.branera.labs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.branera.branera.R.styleable
import com.branera.branera.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class LabDetailTitleBehavior(
    val mContext: Context,
    attrs: AttributeSet?
) : CoordinatorLayout.Behavior<TextView>() {
    var mAvatarMaxSize = 0f
    val mFinalLeftAvatarPadding: Float =
        mContext.resources.getDimension(R.dimen.spacing_normal)

    var mStartYPosition = 0
    var mFinalYPosition = 0
    var mStartHeight = 0
    var mStartXPosition = 0
    var mFinalXPosition = 0
    var mStartToolbarPosition = 0f
    var mChangeBehaviorPoint = 0f
    var mStartPosition = 0f
    var startWidth = 0;

    /**
     * initTitlePositions only fills fields that are still 0, so any nonzero attribute value takes
     * precedence over the measured default.
     */
    init {
        if (attrs != null) {
            mContext.obtainStyledAttributes(attrs, styleable.LabDetailTitleBehavior).apply {
                mFinalYPosition =
                    getDimension(1, 0f).toInt()
                mFinalXPosition =
                    getDimension(0, 0f).toInt()
                mStartXPosition =
                    getDimension(3, 0f).toInt()
                mStartToolbarPosition =
                    getDimension(2, 0f)
                recycle()
            }
        }
        initDimensions()
    }

    companion object {
        const val MIN_AVATAR_PERCENTAGE_SIZE = 0.3f
        const val EXTRA_FINAL_AVATAR_PADDING = 80
        const val TAG = "behavior"
    }

    fun readMaxAvatarSize() {
        mAvatarMaxSize = mContext.resources.getDimension(R.dimen.max_image_size)
    }

    fun initDimensions() {
        readMaxAvatarSize()
    }

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: TextView,
        dependency: View
    ): Boolean {
        return dependency is Toolbar
    }

    fun initTitlePositions(child: TextView, dependency: View) {
        if (mStartYPosition == 0) {
            // The start y lies just below the toolbar: its top, plus its height, plus half the
            // title height.
            mStartYPosition = dependency.y.toInt() + dependency.height + child.height / 2
        }

        if (mFinalYPosition == 0) {
            mFinalYPosition = (dependency.height * 0.1).toInt()
        }

        // Height and width are captured only once the text is non-blank, so a measurement taken
        // before the text is set is not kept.
        if (mStartHeight == 0) {
            if (child.text != null && !child.text.isNullOrBlank()) {
                mStartHeight = child.height
            }
        }

        if (mStartXPosition == 0) {
            mStartXPosition = (dependency.width / 2)
        }

        if (mFinalXPosition == 0) {
            mFinalXPosition =
                (mContext.resources.getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material))
        }

        if (mStartToolbarPosition == 0f) {
            mStartToolbarPosition = dependency.y
        }

        if (mChangeBehaviorPoint == 0f) {
            mChangeBehaviorPoint = 0.5f
        }

        if (startWidth == 0) {
            if (child.text != null && !child.text.isNullOrBlank()) {
                startWidth = child.width
            }
        }
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: TextView,
        dependency: View
    ): Boolean {
        initTitlePositions(child, dependency)
        // A zero start position yields 1, the uncollapsed state, instead of a division by zero.
        // abs keeps the ratio non-negative when the toolbar y becomes negative.
        val avatarPercentageDone = if (mStartToolbarPosition == 0f) 1f else abs(
            dependency.y / mStartToolbarPosition
        )

        // Past the change point the title slides towards the toolbar's start inset
        if (avatarPercentageDone < mChangeBehaviorPoint) {
            // This runs from 0 at the change point to 1 at a ratio of 0; for example, a ratio of
            // 0.25 gives 0.5.
            val heightPercentageDone =
                (mChangeBehaviorPoint - avatarPercentageDone) / mChangeBehaviorPoint
            val heightToRemove = (mStartHeight) * heightPercentageDone
            val startX = (mStartXPosition - child.width / 2).toFloat()
            val xShift = (mFinalXPosition - startX) * heightPercentageDone
            // The min factor is 0.7 at the change point, which matches the factor in the other
            // branch so y does not jump. It reaches 1.0 when fully collapsed.
            val yShift =
                ((mStartYPosition - mFinalYPosition) * (1f - avatarPercentageDone) * min(
                    (heightPercentageDone * 0.3 + 0.7),
                    1.0
                )).toFloat()
            child.x = startX + xShift
            child.y = mStartYPosition - yShift

            val params = child.layoutParams
            params as CoordinatorLayout.LayoutParams
            // The width shrinks by the start height scaled by progress, but never below the
            // toolbar width minus the start inset. For example, a toolbar 1080 wide with an inset
            // of 48 keeps at least 1032.
            params.width = max(startWidth - heightToRemove.toInt(), dependency.width - mFinalXPosition)
            child.layoutParams = params
        } else {
            val yShift =
                ((mStartYPosition - mFinalYPosition) * (1f - avatarPercentageDone) * 0.7).toFloat()

            // This uses the current width, so the title stays centred on mStartXPosition while it
            // wraps its content.
            child.x = (mStartXPosition - child.width / 2).toFloat()
            child.y = mStartYPosition - yShift
            val params = child.layoutParams
            params as CoordinatorLayout.LayoutParams
            params.width =
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
            child.layoutParams = params
        }
        return true
    }
}
