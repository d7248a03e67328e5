/*
 * Turns an alarm broadcast into a status-bar notification. onReceive reads the title, subtitle,
 * optional image URL, notification id and scheduled hour and minute from the intent extras, and
 * checks the current time against them. It then builds a PendingIntent that opens Lanretia with
 * the id and, on Android 8 and later, creates the notification channel. With an image URL,
 * showImageNotification fetches the picture through Glide and posts from its callbacks, falling
 * back to showNotification; without one, showNotification posts a plain notice. Both paths post
 * under the same id, so a later alarm with that id replaces the earlier notice.
 */
package com.lanretia.ovulationfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.Calendar;
import java.util.Objects;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Both notification paths get this same small icon.
     */
    private int getNotificationIcon() {
        int icon = R.drawable.icon_trans;
        return icon;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            try {
                final Bundle extra = intent.getExtras();
                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                final String title = extra.getString("ALARM_TITLE");
                final String subTitle = extra.getString("ALARM_SUBTITLE");
                final String photoUrl = extra.getString("ALARM_IMAGE");

                int notifyId = 0;
                // A missing or non-numeric id is logged and leaves id 0; requireNonNull turns a
                // missing extra into an exception, so the same catch handles it.
                try {
                    String idString = extra.getString("NOTIFICATION_ID");
                    notifyId = Integer.parseInt(Objects.requireNonNull(idString));
                } catch (Exception x) {
                    Log.i("Lady:AlarmReceiver", "onReceive x=" + x);
                }

                final Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int min = cal.get(Calendar.MINUTE);

                // Bundle.getInt returns 0 for a missing key, so an intent without these extras is
                // compared against hour 0 and minute 0.
                int hourFromIntent = extra.getInt("HOUR_OF_DAY");
                int minFromIntent = extra.getInt("MINUTES");

                // The notice is posted when either the hour or the minute matches the current
                // time. An alarm set for 08:30 that arrives at 08:45 matches on the hour, one that
                // arrives at 09:30 matches on the minute, and one at 09:45 is dropped.
                if ((hour == hourFromIntent) || (min == minFromIntent)) {

                    // when user presses notification set up a callback activity
                    Intent targetIntent = new Intent(context, Lanretia.class);
                    // The id is passed on as a string extra and is also the request code, so each
                    // id keeps its own PendingIntent.
                    targetIntent.putExtra("NOTIFICATION_ID", String.valueOf(notifyId));
                    PendingIntent contentIntent = null;
                    // From API 23 on, the PendingIntent is made immutable; FLAG_UPDATE_CURRENT
                    // refreshes the extras of the intent kept under this notification id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        contentIntent = PendingIntent.getActivity(context, notifyId, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    }
                    else {
                        contentIntent = PendingIntent.getActivity(context, notifyId, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    int notificationIcon = getNotificationIcon();

                    // Android 8 and later do not show notifications without a channel, so the
                    // channel is created before posting, on every alarm.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // creating channel for notification
                        notificationManager.createNotificationChannel( NotificationHelper.createNotificationChannel(context) );
                    }

                    // Finally notify
                    if (photoUrl != null) {
                        showImageNotification(context, photoUrl, notifyId, contentIntent, title, subTitle, notificationIcon, notificationManager);
                    }
                    else {
                        showNotification(context, notifyId, contentIntent, title, subTitle, notificationIcon, notificationManager);
                    }
                }
            }
            catch (Exception x) {
                Log.i("Lady:AlarmReceiver", "onReceive ex=" + x);
            }
        }
        catch (Throwable t) {}
    }

    /** Posts the plain notification, without an image. */
    protected void showNotification(Context context, int id, PendingIntent contentIntent, String title,
                                    String text, int smallIcon, NotificationManager notificationManager) {
        Notification notice = NotificationHelper.buildNotification(context, contentIntent, title, text, smallIcon, 0);
        if (notice != null) {
            // The auto-cancel flag makes the notice dismiss itself when the user taps it.
            notice.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        notificationManager.notify(id, notice);
    }

    protected void showImageNotification(final Context context, final String imageUrl, final int id,
                                         final PendingIntent contentIntent, final String title, final String text,
                                         final int smallIcon, final NotificationManager notificationManager) {
        // The broadcast is kept open until a callback below has posted, so the process is not
        // ended once onReceive returns.
        final PendingResult pending = goAsync();
        try {
            // The image is requested at 512 by 256, and the notification is posted from these
            // callbacks: with the bitmap once it arrives, or without it when the load fails.
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(512, 256) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    Notification notify = NotificationHelper.buildPictureNotification(context, contentIntent, title, text, smallIcon, bitmap);
                    notify.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(id, notify);
                    pending.finish();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // The fallback posts under the same id, so the user still gets the text
                    // without the picture.
                    showNotification(context, id, contentIntent, title, text, smallIcon, notificationManager);
                    pending.finish();
                }
            };

            Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(target);

        } catch (Exception x) {
            // If the Glide request cannot be started, the broadcast is finished at once and no
            // notification is posted.
            pending.finish();
        }
    }

}
