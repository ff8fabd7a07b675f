/*
 * Base LinearLayout that inflates a layout chosen by the subclass into itself and acts as a
 * ValueCallback. All constructors chain to the three-argument one, and subclasses call
 * inflateLayout themselves.
 */
package app.playback.host

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.core.widget.ValueCallback

/**
 * Layout that inflates a different layout dependent on the implementing class.
 */
abstract class InflatingLinearLayout<E> : LinearLayout, ValueCallback<E> {
  abstract val layoutId: Int

  open val view: View
    get() = this

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
    context,
    attrs,
    defStyle
  )

  fun inflateLayout() {
    // A layoutId of zero or less inflates nothing.
    layoutId.takeIf { it > 0 }?.let {
      View.inflate(context, it, this)
    }
  }
}
