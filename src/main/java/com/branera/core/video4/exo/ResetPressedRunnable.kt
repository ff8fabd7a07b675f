/*
 * Clears the pressed state of the given view when it runs.
 */
package com.branera.core.video4.exo

import android.view.View

class ResetPressedRunnable constructor(private val selectable: View) : Runnable {

    override fun run() {
        selectable.isPressed = false
    }
}
