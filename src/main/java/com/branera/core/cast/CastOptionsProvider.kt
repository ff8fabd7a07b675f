package com.branera.core.cast

import android.content.Context
import android.content.pm.PackageManager

import androidx.annotation.Keep

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions

@Keep
class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context) : CastOptions =
        CastOptions.Builder().apply {

            // The expanded controller activity is named in manifest meta-data, so each app
            // supplies its own class. The same name serves both notification taps and the expanded
            // controller.
            val bundle = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            // Indices 0 and 1 below also put both actions, toggle and stop, in the compact
            // notification.
            val expandedControlActivity = bundle.getString("com.branera.core.EXPANDED_CONTROL_ACTIVITY")

            // Create a notification options object to include the controller in the notification
            val notificationOptions: NotificationOptions = NotificationOptions.Builder()
                .setActions(
                    listOf(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_STOP_CASTING),
                    intArrayOf(0, 1)
                )
                .setTargetActivityClassName(expandedControlActivity)
                .build()

            // Create a media options object to link the controller to the UX
            val mediaOptions = CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions) // For Notification control
                .setExpandedControllerActivityClassName(expandedControlActivity) // Enable UX expanded controller
                .build()

            // Set the receiver application to launch on the cast device
            setReceiverApplicationId("CC1AD845")

            // Enable media related options
            setCastMediaOptions(mediaOptions)
        }.build()

    /**
     * Null means no session providers beyond the Cast default.
     */
    override fun getAdditionalSessionProviders(context: Context) : List<SessionProvider>? = null
}
