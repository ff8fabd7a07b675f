/*
 * Declares one method that supplies a PendingIntent on demand.
 */
package app.playback.video.service

import android.app.PendingIntent

interface PendingIntentProvider {
    fun createPendingIntent(): PendingIntent
}
