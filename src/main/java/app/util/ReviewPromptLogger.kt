/*
 * Sends a ReviewPromptShown event to Firebase Analytics carrying the Time and Completed integers.
 * A null context skips logging, and any exception is swallowed so that logging does not disrupt
 * the caller.
 */
package app.util

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object ReviewPromptLogger {

    fun logReviewPrompt(context: Context?, timeNum: Int, completed: Int) {
        if (context != null) {
            try {
                val eventBundle = Bundle()
                eventBundle.putInt("Time", timeNum)
                eventBundle.putInt("Completed", completed)
                val analytics = FirebaseAnalytics.getInstance(context)
                analytics.logEvent("ReviewPromptShown", eventBundle)
            } catch (ignored: Exception) {
                //ignore if we can't log this
            }
        }
    }
}
