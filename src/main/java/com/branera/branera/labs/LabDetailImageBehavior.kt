/*
 * Moves and resizes a web-loaded image in a CoordinatorLayout as the Toolbar it depends on changes
 * position. On every change, onDependentViewChanged first lets initImagePositions record the start
 * and end geometry. It then places the image using the toolbar's current y as a fraction of its
 * first recorded y. Below a computed change point the image shrinks towards a custom final size
 * and slides towards the toolbar's start inset; above it the image keeps its start size.
 */
package com.branera.branera.labs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.branera.branera.R.styleable
import com.branera.core.ui.AsyncWebLoadImageView
import com.branera.branera.R

class LabDetailImageBehavior(
    val mContext: Context,
    attrs: AttributeSet?
) : CoordinatorLayout.Behavior<AsyncWebLoadImageView>() {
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

    var mCustomFinalYPosition = 0f
    var mCustomStartXPosition = 0f
    var mCustomStartToolbarPosition = 0f
    var mCustomStartHeight = 0f
    var mCustomFinalHeight = 0f

    /**
     * Dimensions are read by styleable index, and an absent attribute leaves its field at 0. The
     * TypedArray is recycled inside the same block.
     */
    init {
        if (attrs != null) {
            mContext.obtainStyledAttributes(attrs, styleable.LabDetailImageBehavior).apply {
                mCustomFinalYPosition = getDimension(
                    1,
                    0f
                )
                mCustomStartXPosition = getDimension(
                    4,
                    0f
                )
                mCustomStartToolbarPosition = getDimension(
                    3,
                    0f
                )
                mCustomStartHeight = getDimension(
                    2,
                    0f
                )
                mCustomFinalHeight = getDimension(
                    0,
                    0f
                )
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
        child: AsyncWebLoadImageView,
        dependency: View
    ): Boolean {
        return dependency is Toolbar
    }

    /**
     * Each value is captured by the first call that finds it still 0; a measurement that is itself
     * 0 is read again on the next call. mStartXPosition is the image's horizontal centre, and
     * mFinalYPosition is half the toolbar height.
     */
    fun initImagePositions(child: AsyncWebLoadImageView, dependency: View) {
        if (mStartYPosition == 0) {
            mStartYPosition = dependency.y.toInt()
        }

        if (mFinalYPosition == 0) {
            mFinalYPosition =
                (dependency.height / 2)
        }

        if (mStartHeight == 0) {
            mStartHeight = child.height
        }

        if (mStartXPosition == 0) {
            mStartXPosition = (child.x + child.width / 2).toInt()
        }

        // The end centre x is the toolbar content inset plus half the custom final height, so the
        // left edge of the shrunk image sits on the inset.
        if (mFinalXPosition == 0) {
            mFinalXPosition =
                mContext.resources.getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material) + mCustomFinalHeight.toInt() / 2
        }

        if (mStartToolbarPosition == 0f) {
            mStartToolbarPosition = dependency.y
        }

        // This is the ratio below which shrinking starts. Example: a child height of 200, a final
        // height of 40, a start y of 300 and a final y of 28 give 160 / (272 * 2) ≈ 0.294.
        if (mChangeBehaviorPoint == 0f) {
            mChangeBehaviorPoint =
                (child.height - mCustomFinalHeight) / ((mStartYPosition - mFinalYPosition) * 2f)
        }
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: AsyncWebLoadImageView,
        dependency: View
    ): Boolean {
        initImagePositions(child, dependency)
        // This is 1 while the toolbar is at its recorded start y and falls as the toolbar y
        // decreases.
        val avatarPercentageDone =
            dependency.y / mStartToolbarPosition.toInt()
        // Past the change point the image shrinks and moves towards the toolbar
        if (avatarPercentageDone < mChangeBehaviorPoint) {
            // The value is 0 at the change point and 1 when the ratio reaches 0, so the size meets
            // the other branch without a jump.
            val heightPercentageDone =
                (mChangeBehaviorPoint - avatarPercentageDone) / mChangeBehaviorPoint
            // Both shifts add half the current height, so x and y set the top-left corner with the
            // image centred on the interpolated point.
            val xShift = (mStartXPosition - mFinalXPosition) * heightPercentageDone +
                    (child.height / 2).toFloat()
            val yShift =
                (mStartYPosition - mFinalYPosition) * (1f - avatarPercentageDone) +
                        (child.height / 2).toFloat()
            child.x = mStartXPosition.toFloat() - xShift
            child.y = mStartYPosition.toFloat() - yShift
            // Example: a start height of 200, a final height of 40 and heightPercentageDone of 0.5
            // remove 80, which leaves a 120 by 120 square.
            val heightToRemove =
                (mStartHeight - mCustomFinalHeight) * heightPercentageDone

            val params = child.layoutParams
            params as CoordinatorLayout.LayoutParams
            params.width = (mStartHeight - heightToRemove).toInt()
            params.height = (mStartHeight - heightToRemove).toInt()
            child.layoutParams = params
        } else {
            // Above the change point only y follows the toolbar, and the image stays at full size,
            // centred on mStartXPosition.
            val yShift =
                (mStartYPosition - mFinalYPosition) * (1f - avatarPercentageDone) +
                        (mStartHeight / 2).toFloat()
            child.x = (mStartXPosition - child.width / 2).toFloat()
            child.y = mStartYPosition.toFloat() - yShift
            val params = child.layoutParams
            params as CoordinatorLayout.LayoutParams
            params.width = mStartHeight
            params.height = mStartHeight
            child.layoutParams = params
        }
        return true
    }

}
