/*
 * Shows a single download-progress notification for an update package. On Android O and later,
 * showProgressNotification uses the channel-based builder, creating "channel_ls_update" the first
 * time it is missing; on older versions it uses the legacy builder. Both builders use the app
 * icon, a 0–100 progress bar and an optional tap intent. Every notification is posted with id 2,
 * so each call replaces the previous one.
 */
package app.sdk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

public final class NotificationHelper extends ContextWrapper {
    /**
     * Fetched lazily by getNotificationManager and then reused.
     */
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // Low importance posts progress updates without sound.
        NotificationChannel channel = new NotificationChannel("channel_ls_update", "更新包下载进度", NotificationManager.IMPORTANCE_LOW);
        getNotificationManager().createNotificationChannel(channel);
    }

    private Notification.Builder buildLegacyNotification(String title, String content, int progress, Intent intent) {
        // The progress bar has a fixed maximum of 100, so callers pass a percentage. A tap
        // dismisses the notification only when there is an intent to open.
        Notification.Builder builder = new Notification.Builder(this).setContentTitle(title).setContentText(content).setSmallIcon(getApplicationInfo().icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon))
                .setProgress(100, progress, false)
                .setAutoCancel(intent != null);
        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras from the newest intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        return builder;
    }


    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // "notification" is the string value of Context.NOTIFICATION_SERVICE.
            notificationManager = (NotificationManager) getSystemService("notification");
        }
        return notificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification.Builder buildChannelNotification(String title, String content, int progress, Intent intent) {
        // The channel id must match the one createChannel registers, or the notification is not
        // shown on O and later.
        Notification.Builder builder = new Notification.Builder(this, "channel_ls_update").setContentTitle(title).setContentText(content).setSmallIcon(getApplicationInfo().icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon))
                .setProgress(100, progress, false)
                .setNumber(1)
                .setAutoCancel(intent != null);
        if (intent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        return builder;
    }

    public final void showProgressNotification(String title, String content, int progress, Intent intent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The system keeps created channels, so this check only creates the channel once per
            // install.
            if (getNotificationManager().getNotificationChannel("channel_ls_update") == null) {
                createChannel();
            }
            builder = buildChannelNotification(title, content, progress, intent);
        } else {
            builder = buildLegacyNotification(title, content, progress, intent);
        }
        Notification notification = builder.build();
        // The fixed id 2 makes every progress update replace the last one instead of stacking.
        getNotificationManager().notify(2, notification);
    }
}
