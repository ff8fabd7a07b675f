package com.branera.core.cast

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.R
import androidx.mediarouter.app.MediaRouteButton

/**
 * A [MediaRouteButton] whose cast icon can be tinted with one colour.
 */
class ColorableMediaRouteButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.mediaRouteButtonStyle
) : MediaRouteButton(context, attrs, defStyleAttr) {

    private var remoteIndicator: Drawable? = null

    private var iconColor: Int? = null

    override fun setRemoteIndicatorDrawable(d: Drawable?) {
        // The last colour asked for is kept, so a drawable set later is tinted as well.
        remoteIndicator = d?.let { DrawableCompat.wrap(it.mutate()) }
        iconColor?.let { color -> remoteIndicator?.let { DrawableCompat.setTint(it, color) } }
        super.setRemoteIndicatorDrawable(remoteIndicator)
    }

    /**
     * Tints the cast icon with [color].
     */
    fun setIconColor(color: Int) {
        iconColor = color
        remoteIndicator?.let {
            DrawableCompat.setTint(it, color)
            it.state = drawableState
            invalidate()
        }
    }
}
