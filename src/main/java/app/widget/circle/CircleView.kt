package app.widget.circle

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Property
import android.view.View

/**
 * Represents a view drawing a circle with an animatable radius.
 *
 */
@SuppressLint("ViewConstructor")
class CircleView : View {
  private val paint: Paint
  private var radiusInternal: Float = 0f

  /** The radius of this circle. */
  var radius: Float
    get() = radiusInternal
    set(radius) {
      radiusInternal = radius
      // Redraw on every change, so an animator driving RADIUS shows each frame.
      invalidate()
    }

  /**
   * Create a view for the specified context with an initial, specified radius. XML constructors are
   * not supported.
   */
  constructor(context: Context, paint: Paint, initialRadius: Float) : this(
    context,
    null,
    paint,
    initialRadius
  )

  /**
   * Create a view for the specified context, attribute set, and paint, with an initial, specified
   * radius. XML constructors are not supported.
   */
  constructor(context: Context, attrs: AttributeSet?, paint: Paint, initialRadius: Float) : this(
    context,
    attrs,
    0,
    paint,
    initialRadius
  )

  /**
   * Create a view for the specified context, attribute set, default style, and paint, with an
   * initial, specified radius. XML constructors are not supported.
   */
  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    paint: Paint,
    initialRadius: Float
  ) : super(context, attrs, defStyle) {
    this.paint = paint
    this.radiusInternal = initialRadius
  }

  override fun onDraw(canvas: Canvas) {
    // Centered with integer division; for example, a width of 101 gives x = 50.
    canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), radius, paint)
  }

  companion object {
    /** The animatable property for radius on a CircleView. */
    val RADIUS: Property<View, Float> = object : Property<View, Float>(Float::class.java, "radius") {
      // Declared on View, so a target that isn't a CircleView reads as 0 and ignores writes.
      override fun get(circleView: View?): Float {
        return if (circleView != null && circleView is CircleView) {
          circleView.radius
        } else 0.0f
      }

      // A null radius or target is ignored instead of throwing.
      override fun set(`object`: View?, radius: Float?) {
        if (radius != null && `object` != null) {
          if (`object` is CircleView) {
            `object`.radius = radius
          }
        }
      }
    }
  }
}
