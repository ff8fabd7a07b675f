/*
 * Wraps the notification's data payload as one nullable string.
 */
package com.branera.core.model.notification

data class CoreNotificationData(
    var data: String? = null
)
