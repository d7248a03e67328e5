/*
 * Builds the app's Notification objects and the high-importance channel they post to. Both
 * builders use the same channel id that createNotificationChannel uses, and they set it only on
 * Android O and later. They choose build() or the older getNotification() by SDK level. Any
 * exception inside a builder is swallowed and yields null, so callers must check the returned
 * notification before posting it. The channel factory also returns null on failure.
 */
package com.lanretia.ovulationfree;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

public class NotificationHelper
{
    /**
     * Picture variant. The expanded view shows bigPicture with the title, and the message as
     * summary, while the collapsed view uses the same title and text. Maximum priority, the system
     * default notification sound and default vibration are applied.
     */
    protected static Notification buildPictureNotification (Context context, PendingIntent pendingIntent, String title,  String message, int smallIcon, Bitmap bigPicture)
    {
        Notification notification = null;

        try {
            NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
            bigStyle.setSummaryText(message);
            bigStyle.setBigContentTitle(title);
            bigStyle.bigPicture(bigPicture);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(smallIcon)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setStyle(bigStyle);

            // The channel id must equal the one given to new NotificationChannel in
            // createNotificationChannel, otherwise O and later have no matching channel to post
            // to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    builder.setChannelId("channel1");
                } catch (Exception e) {
                }
            }

            // API 16 and later use build(); older releases fall back to getNotification().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                notification = builder.build();
            else
                notification = builder.getNotification();
        } catch (Exception e) {
        }

        return notification;
    }

    /**
     * Plain text variant. A color of 1 picks the second hex accent value, and any other number
     * picks the first. The default notification ringtone is set as the sound.
     */
    protected static Notification buildNotification (Context context, PendingIntent pendingIntent, String title,  String message, int smallIcon, int color)
    {
        Notification notification = null;

        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(smallIcon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    builder.setChannelId("channel1");
                } catch (Exception e) {
                }
            }

            // Accent color is applied only from Lollipop on. A parse failure leaves the builder
            // without a color instead of discarding the whole notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    String iconColor = "#512DA8";
                    if (color == 1)
                        iconColor = "#FBC02D";

                    builder.setColor(AppHelper.parseColor(iconColor));
                }
                catch (Exception ex) { }
            }

            builder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                notification = builder.build();
            else
                notification = builder.getNotification();
        } catch (Exception e) {
        }

        return notification;
    }

    /**
     * Creates, but does not register, a channel with high importance and the app title as its
     * visible name. The caller must pass it to NotificationManager before it has any effect.
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected static NotificationChannel createNotificationChannel (Context context)
    {
        NotificationChannel channel = null;
        try {
            String channelName = context.getResources().getString(R.string.app_title);
            channel = new NotificationChannel("channel1", channelName, NotificationManager.IMPORTANCE_HIGH);
        } catch (Exception e) {
        }
        return channel;
    }
}
