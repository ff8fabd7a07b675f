/*
 * Receives broadcasts and forwards screen-on and screen-off intents to one optional listener,
 * which is set through setListener.
 */
package app.core.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenReceiver : BroadcastReceiver() {

    private var listener: ScreenListener? = null

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        val action = intent.action

        // The broadcast is ignored when no listener is set or when the action is any other.
        listener?.let {
            when {
                Intent.ACTION_SCREEN_ON == action -> it.onScreenOn()
                Intent.ACTION_SCREEN_OFF == action -> it.onScreenOff()
            }
        }
    }

    fun setListener(listener: ScreenListener?) {
        this.listener = listener
    }

    interface ScreenListener {
        fun onScreenOn()
        fun onScreenOff()
    }
}
