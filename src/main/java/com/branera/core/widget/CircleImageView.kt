/*
 * Shows the image clipped to a circle and, when the border colour is visible, draws a ring on top
 * of it. The outline provider in init defines that circle, and clipToOutline makes the platform
 * cut every later drawing to it. onDraw lets the image draw first and then strokes the border
 * inside the same circle, so the clip never cuts it off. setBorderColor is the only way to change
 * the border.
 */
package com.branera.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

/**
 * An image view that shows its image cut to a circle, with a thin border of one colour around it.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The stroke is 2dp, so density 2 gives 4px. The colour starts transparent, so onDraw skips
     * the border until setBorderColor receives a visible colour.
     */
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.TRANSPARENT
        strokeWidth = 2f * context.resources.displayMetrics.density
    }

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline is the largest square centred in the view. A 200×100 view gives size
                // 100, left 50 and top 0, so the oval is (50, 0, 150, 100).
                val size = min(view.width, view.height)
                val left = (view.width - size) / 2
                val top = (view.height - size) / 2
                outline.setOval(left, top, left + size, top + size)
            }
        }
        // The clip also applies to the border drawn in onDraw, which is why the border radius must
        // keep the stroke inside the oval.
        clipToOutline = true
    }

    /**
     * Sets the colour of the border drawn around the circle.
     */
    fun setBorderColor(colorInt: Int) {
        // The view is redrawn only when the colour actually changes.
        if (borderPaint.color != colorInt) {
            borderPaint.color = colorInt
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A fully transparent colour, such as the initial one, draws no border.
        if (Color.alpha(borderPaint.color) > 0) {
            // The stroke width is subtracted so the whole stroke lies inside the clip. A 100px
            // view with a 4px stroke gives radius 48, so the outer edge sits at 50.
            val radius = (min(width, height) - borderPaint.strokeWidth) / 2f
            canvas.drawCircle(width / 2f, height / 2f, radius, borderPaint)
        }
    }
}
