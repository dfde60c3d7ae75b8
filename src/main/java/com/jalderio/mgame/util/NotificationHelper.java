/*
 * Builds and posts a local notification with the platform info icon, the given title and text, and
 * auto-cancel so a tap removes it. On Android 8 and later a notification needs a channel, so the
 * channel is created on every call before building.
 */
package com.jalderio.mgame.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {
    public static final String TAG = "NotificationHelper";
    private static final String CHANNEL_ID = "mgame_local_push";
    /**
     * Each post uses the next id, so notifications pile up instead of replacing one another; the
     * count starts again at 1 in a new process.
     */
    private static int nextId = 1;

    /** Posts a local notification; each call shows a new one. */
    public static void SendNotification(Context context, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        manager.notify(nextId++, builder.build());
        Logger.d("notification: " + title + " / " + text);
    }
}
