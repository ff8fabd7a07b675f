/*
 * Draws a progress ring in four layers on every onDraw: an inner filled circle, the full
 * unfinished ring, the finished arc, and the centred text. Each property setter stores its value
 * and calls invalidate, so the next frame reads it. The paints are reused across frames, and their
 * colours and widths are assigned during each draw. The explicit set* functions forward to the
 * properties. The @set:JvmName renames keep the generated property setters from having the same
 * JVM signature as the explicit setTextColor(Int)-style functions.
 */
package com.branera.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * A ring that fills clockwise from the top as [progress] nears [max], over a filled inner circle,
 * with a short [text] (a number, a percentage, a letter) in its middle.
 */
class CircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = context.resources.displayMetrics.density
    /**
     * The ring stroke is 4dp wide. At density 3 that is 12px.
     */
    private val strokeWidth = 4f * density

    private val innerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val unfinishedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val finishedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    /**
     * The rectangle is reused for drawArc so that onDraw does not allocate a new RectF on each
     * frame.
     */
    private val ringBounds = RectF()

    /** The value at which the ring is full; values of 0 or less show an empty ring. */
    var max: Number = 100
        set(value) {
            // The property type is Number so that Int and Float both fit. onDraw reads it with
            // toFloat.
            field = value
            invalidate()
        }

    /** How far the ring is filled, out of [max]; kept between 0 and [max] when drawn. */
    var progress: Number = 0
        set(value) {
            field = value
            invalidate()
        }

    /** The text in the middle of the ring. */
    var text: CharSequence? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Without this rename, the setter would compile to setTextColor(int) and clash with the
     * function of the same signature below. The same holds for the other three colour properties.
     */
    @set:JvmName("applyTextColor")
    var textColor: Int = Color.BLACK
        set(value) {
            field = value
            invalidate()
        }

    @set:JvmName("applyInnerBackgroundColor")
    var innerBackgroundColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            invalidate()
        }

    @set:JvmName("applyFinishedStrokeColor")
    var finishedStrokeColor: Int = Color.parseColor("#FF4CAF50")
        set(value) {
            field = value
            invalidate()
        }

    @set:JvmName("applyUnfinishedStrokeColor")
    var unfinishedStrokeColor: Int = Color.parseColor("#FFDDDDDD")
        set(value) {
            field = value
            invalidate()
        }

    /**
     * This overload and setProgress(Float) take plain numbers for Java callers and pass them to
     * the Number properties.
     */
    fun setMax(max: Int) {
        this.max = max
    }

    fun setProgress(progress: Float) {
        this.progress = progress
    }

    fun setText(text: String?) {
        this.text = text
    }

    fun setTextColor(color: Int) {
        textColor = color
    }

    fun setInnerBackgroundColor(color: Int) {
        innerBackgroundColor = color
    }

    fun setFinishedStrokeColor(color: Int) {
        finishedStrokeColor = color
    }

    fun setUnfinishedStrokeColor(color: Int) {
        unfinishedStrokeColor = color
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The default is 48dp, for example 144px at density 3. resolveSize uses the exact size
        // when the spec is EXACTLY and the smaller of the two when it is AT_MOST.
        val defaultSize = (48 * density).toInt()
        setMeasuredDimension(
            resolveSize(defaultSize, widthMeasureSpec),
            resolveSize(defaultSize, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only the area inside the padding is used. If the padding leaves no room, nothing is
        // drawn.
        val size = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        if (size <= 0f) return
        // The centre is that of the padded area, not of the whole view, so uneven padding shifts
        // the ring.
        val centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        // Half the stroke is subtracted on each side so the ring stays inside the square. With
        // size 144 and stroke 12, the radius is 66 and the outer edge reaches 72.
        val radius = (size - strokeWidth) / 2f

        innerPaint.color = innerBackgroundColor
        // The inner circle uses the ring's radius, so the ring's stroke is drawn over its edge.
        canvas.drawCircle(centerX, centerY, radius, innerPaint)

        unfinishedPaint.color = unfinishedStrokeColor
        unfinishedPaint.strokeWidth = strokeWidth
        canvas.drawCircle(centerX, centerY, radius, unfinishedPaint)

        val maxValue = max.toFloat()
        // With max 100 and progress 30, the fraction is 0.3 and the sweep is 108°. Progress 150 is
        // clamped to 1, and max 0 or less gives 0.
        val fraction = if (maxValue > 0f) (progress.toFloat() / maxValue).coerceIn(0f, 1f) else 0f
        // A fraction of zero leaves only the unfinished ring.
        if (fraction > 0f) {
            finishedPaint.color = finishedStrokeColor
            finishedPaint.strokeWidth = strokeWidth
            ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
            // A start angle of -90° is the top of the circle, and a positive sweep runs clockwise.
            canvas.drawArc(ringBounds, -90f, 360f * fraction, false, finishedPaint)
        }

        text?.takeIf { it.isNotEmpty() }?.let {
            textPaint.color = textColor
            // The text size scales with the ring. A radius of 66 gives 46.2px.
            textPaint.textSize = radius * 0.7f
            // Ascent is negative and descent positive, so subtracting their average centres the
            // glyphs on centerY. Ascent -28 with descent 8 puts the baseline at centerY + 10.
            val baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f
            canvas.drawText(it, 0, it.length, centerX, baseline, textPaint)
        }
    }
}
