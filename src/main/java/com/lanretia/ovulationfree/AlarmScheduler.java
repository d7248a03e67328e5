package com.lanretia.ovulationfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Map;

/**
 * Handles scheduling notifications (alarms) via AlarmManager.
 * Each notification is registered with Android's AlarmManager, which
 * will trigger AlarmReceiver at the scheduled time.
 */
public class AlarmScheduler {

    /**
     * Schedules a notification (alarm) based on a data string.
     * The data string is split by "<>" into fields:
     *   [0] id          - unique notification ID
     *   [1] ticker      - status bar text
     *   [2] repeatDaily - "1" = repeat every 24h, otherwise one-time
     *   [3] timeMillis  - trigger time in milliseconds
     *   [4] title       - notification title
     *   [5] subtitle    - notification body/description
     *
     * On API 23+ the PendingIntent is also marked immutable.
     *
     * @param data    The notification data string (fields separated by "<>").
     * @param context Application context.
     */
    protected static void scheduleAlarm(String data, Context context) {
        // Fields are separated by "<>"; fewer than six fields, or a non-numeric time, ends in the
        // catch with nothing scheduled or saved.
        if (data == null) return;
        try {
            String[] values = data.split("<>");

            String id = values[0];
            boolean repeating = values[2].equals("1");
            String ticker = values[1];
            String title = values[4];
            String subText = values[5];
            long timeMillis = Long.parseLong(values[3]);

            String dtf = AppHelper.formatMillis(String.valueOf(timeMillis));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);

            Intent intent = new Intent(context, AlarmReceiver.class);
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);

            // Use notification id as the intent action so each alarm is unique
            intent.setAction(id + "");
            intent.putExtra("ALARM_TITLE", title);
            intent.putExtra("ALARM_SUBTITLE", subText);
            intent.putExtra("ALARM_TICKER", ticker);
            intent.putExtra("NOTIFICATION_ID", id);
            intent.putExtra("HOUR_OF_DAY", hourOfDay);
            intent.putExtra("MINUTES", minutes);

            // FLAG_CANCEL_CURRENT: replace an existing PendingIntent with the same action
            int flags = PendingIntent.FLAG_CANCEL_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = flags | PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (repeating) {
                // setRepeating: fires at fixed interval (24h), even if device is asleep
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis, DateUtils.DAY_IN_MILLIS, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
            }

            // Store the data under its id so the alarm can be rescheduled later
            AppHelper.savePreference(context, id, data);
        } catch (Exception ignore) { }
    }

    /**
     * Re-schedules all saved alarms.
     *
     * Iterates all entries in the lady_prefs SharedPreferences file and
     * re-registers each notification with AlarmManager.
     *
     * @param context Application context.
     */
    protected static void rescheduleAll(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("lady_prefs", Context.MODE_PRIVATE);

            Map<String, ?> entries = prefs.getAll();
            // Every key in the file is replayed through the scheduler that saved it, so it stays
            // under the key that cancelling removes; keys that are not alarms fail to parse and
            // are skipped by the catch in scheduleNotification.
            for (String key : entries.keySet()) {
                try {
                    String data = AppHelper.getPreference(context, key);
                    NotificationScheduler.scheduleNotification(data, context);

                } catch (Exception ignore) { }
            }
        } catch (Exception ignore) { }
    }
}
