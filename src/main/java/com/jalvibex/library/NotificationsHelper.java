/*
 * Shows and removes one ongoing notification that opens SendBundleActivity when tapped. The
 * notification builder and the system NotificationManager are created on first use and cached in
 * the instance, so later calls reuse them.
 */
package com.jalvibex.library;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalvibex.library.send.SendBundleActivity;

public class NotificationsHelper {

    /**
     * A single fixed ID ties show and hide to the same notification, so a repeated show replaces
     * the existing one instead of stacking a second.
     */
    private static final int REPORT_NOTIFICATION_ID = 798952150;

    private Notification.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;

    @SuppressLint("NewApi")
    public void showReportNotification(Context context) {
        Notification.Builder builder = getNotificationBuilder(context);
        // Notification.Builder.build() exists only from API 16, so older devices fall back to the
        // older getNotification() call.
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
        getNotificationManager(context).notify(REPORT_NOTIFICATION_ID, notification);
    }

    public void hideReportNotification(Context context) {
        getNotificationManager(context).cancel(REPORT_NOTIFICATION_ID);
    }

    /**
     * Built once per helper. Title, text and the PendingIntent come from the Context passed on the
     * first call, and contexts passed later are ignored for these.
     */
    private Notification.Builder getNotificationBuilder(Context context) {
        if (mNotificationBuilder == null) {
            mNotificationBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.jalvibex_anteater_icon_white)
                    .setContentTitle(context.getString(R.string.jalvibex_notification_report_title))
                    .setContentText(context.getString(R.string.jalvibex_notification_report_text))
                    .setOngoing(true);

            // setShowWhen needs API 17, and setCategory needs API 21, so each call is guarded by
            // its own version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mNotificationBuilder.setShowWhen(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mNotificationBuilder.setCategory("service"); //Notification.CATEGORY_SERVICE
            }

            Intent resultIntent = new Intent(context, SendBundleActivity.class);
            // Starting an activity from a notification runs outside any existing activity task, so
            // NEW_TASK is set.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
            // refreshes its extras rather than creating a second one.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotificationBuilder.setContentIntent(resultPendingIntent);
        }
        return mNotificationBuilder;
    }

    /**
     * Looked up once and cached, so later calls skip getSystemService.
     */
    private NotificationManager getNotificationManager(Context context) {
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return mNotificationManager;
    }
}
