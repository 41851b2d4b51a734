/*
 * Builds SDK notifications and the intent that opens the app from them. From API 26 a notification
 * must belong to a channel, so buildNotification registers the channel before building; earlier
 * systems get a builder without one.
 */
package com.telmeno.helpers.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class NotificationBuilder {
    private static final String DEFAULT_CHANNEL_ID = "naosdk_channel";

    /**
     * Builds a notification on its channel (created from API 26; the default channel when no id is
     * given, named after the title when no name is given).
     */
    public static Notification buildNotification(Context context, String title, String text, int smallIcon,
                                                 PendingIntent contentIntent, boolean ongoing, boolean autoCancel,
                                                 boolean onlyAlertOnce, String channelId, String channelName) {
        // A null id falls back to naosdk_channel, so all notifications without their own id share
        // one channel.
        String channel = channelId != null ? channelId : DEFAULT_CHANNEL_ID;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering an existing id again does not add a second channel; low importance means
            // the notification makes no sound.
            manager.createNotificationChannel(new NotificationChannel(channel,
                    channelName != null ? channelName : title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, channel);
        } else {
            // Before API 26 there are no channels, so the channel id and name are unused on this
            // path.
            builder = new Notification.Builder(context);
        }
        return builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIcon)
                .setContentIntent(contentIntent)
                .setOngoing(ongoing)
                .setAutoCancel(autoCancel)
                .setOnlyAlertOnce(onlyAlertOnce)
                .build();
    }

    /**
     * Opens the application's launcher activity.
     */
    public static PendingIntent createContentIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls;
        // FLAG_IMMUTABLE is required from API 31. Without a launcher activity an empty Intent is
        // used.
        return PendingIntent.getActivity(context, 0, intent != null ? intent : new Intent(),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
