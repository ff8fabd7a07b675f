package com.branera.core.view.pulse

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout

/**
 * A layout that pulses (grows and shrinks around its centre, over and over) while its ripple
 * animation runs, to draw the eye to what it holds.
 */
class RipplePulseLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun startRippleAnimation() {
        startAnimation(ScaleAnimation(1f, 1.2f, 1f, 1.2f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = PULSE_DURATION
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }

    fun stopRippleAnimation() {
        clearAnimation()
    }

    companion object {
        private const val PULSE_DURATION = 600L
    }
}
