/*
 * Hands out the Android NotificationManager behind an interface.
 */
package app.notifications

import android.app.NotificationManager

interface NotificationManagerProvider {
    fun getNotificationManager(): NotificationManager
}
