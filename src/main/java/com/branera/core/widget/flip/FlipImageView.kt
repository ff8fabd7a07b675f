package com.branera.core.widget.flip

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ViewAnimator

/**
 * Two images on the two faces of one card: [frontImageView] shows first, [backImageView] is the
 * other face.
 */
class FlipImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewAnimator(context, attrs) {

    val frontImageView: ImageView = ImageView(context)

    val backImageView: ImageView = ImageView(context)

    init {
        addView(frontImageView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(backImageView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        displayedChild = 0
    }
}
