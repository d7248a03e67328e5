/*
 * Checks reminder scheduling through the notifications screen, SchedulerHelper, the boot
 * broadcast, the chat message check and NotificationScheduler, reading the results from
 * Robolectric's alarm and notification shadows. Alarms are found by the action of their saved
 * PendingIntent, which carries the reminder id. Times are compared as local yyyy-MM-dd HH:mm
 * strings. reboot cancels every alarm and sends ACTION_BOOT_COMPLETED, so a test sees only what
 * the app schedules again from its stored preferences. The last test installs a default time zone
 * with a one-hour spring-forward to check AppHelper.addDays.
 */
package com.lanretia.ovulationfree;

import static com.lanretia.ovulationfree.LanretiaTest.fromBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import chatserver.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
  /**
   * One day in milliseconds, used for the day offsets below.
   */
  static final long DAY = 86400000L;
  /**
   * These fields are built anew for each test, since JUnit makes a new instance per test method.
   */
  final Application app = RuntimeEnvironment.getApplication();
  final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
  final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  /** The reminders screen as the page opens it; the rows are built 600 ms later. */
  static ActivityController<NotifActivity> open(String theme) {
    ActivityController<NotifActivity> c = fromBridge(NotifActivity.class, b -> b.doNotifications(theme));
    ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    return c;
  }

  ScheduledAlarm alarm(String id) {
    for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
      // Returns the first alarm whose intent action equals the id, or null when none matches.
      if (id.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
    }
    return null;
  }

  void assertAlarmAt(String id, long day, int hour, int minute) {
    SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd ");
    // Only the date is taken from day, so the expected value is the given hour and minute on that
    // local date.
    String want = date.format(new Date(day)) + String.format("%02d:%02d", hour, minute);
    assertEquals(want, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm(id).triggerAtTime)));
  }

  @Test
  public void pickedTimeAndCycleUpdatesScheduleThePeriodReminder() {
    // The period lies 10 days ahead, and the second value passed is 14 days before the period.
    long period = System.currentTimeMillis() + 10 * DAY;
    ActivityController<NotifActivity> screen = open("2");
    NotifActivity a = screen.get();
    WebBridge page = LanretiaTest.ready(LanretiaTest.launch(new Intent()).get()).webBridge;
    // updateNotifications is called on a separate Lanretia's bridge while the screen stays open;
    // theme 2 gives the header colour checked next.
    page.updateNotifications(String.valueOf(period), String.valueOf(period - 14 * DAY), "28");
    assertEquals(Color.parseColor("#38a3b3"), ((ColorDrawable) a.findViewById(R.id.theheader).getBackground()).getColor());

    Picker dial = a.findViewById(R.id.periodPicker);
    // A touch at 90 % of the dial's width and half its height picks the time, which the check
    // below expects to be 15:00.
    dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dial.getWidth() * 0.9f, dial.getHeight() / 2f, 0));
    a.findViewById(R.id.period_switch).performClick();
    assertEquals("1", AppHelper.getPreference(a, "alarm_period"));
    assertAlarmAt("0", period - DAY, 15, 0); // 3 o'clock after noon, the day before the period

    screen.pause().resume(); // leaving the screen keeps the picked time
    // Moving the period 5 days later moves the alarm to the day before the new period, 4 days
    // after the old one, at the same picked time.
    page.updateNotifications(String.valueOf(period + 5 * DAY), String.valueOf(period - 9 * DAY), "28");
    assertAlarmAt("0", period + 4 * DAY, 15, 0);

    // Switching the reminder off removes the alarm with id 0.
    a.findViewById(R.id.period_switch).performClick();
    assertNull(alarm("0"));
  }

  @Test
  public void alarmsPostNotificationsEachTapOpeningTheLauncherWithItsId() {
    NotifActivity a = open("0").get();
    a.findViewById(R.id.pill_switch).performClick(); // no time picked: now, daily
    a.findViewById(R.id.bbt_switch).performClick();
    // Firing alarms 3 and 7 posts notifications under those same ids.
    alarms.fireAlarm(alarm("3"));
    alarms.fireAlarm(alarm("7"));
    ShadowLooper.idleMainLooper();

    Notification pill = shadowOf(notifications).getNotification(3);
    assertEquals(a.getString(R.string.notif_pill), pill.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    // Tapping the notification opens Lanretia with the id as NOTIFICATION_ID, which
    // deepLinksReachThePage maps to a page launch string.
    Intent tap = shadowOf(pill.contentIntent).getSavedIntent();
    assertEquals(Lanretia.class.getName(), tap.getComponent().getClassName());
    assertEquals("3", tap.getStringExtra("NOTIFICATION_ID"));
    Notification bbt = shadowOf(notifications).getNotification(7);
    assertEquals("7", shadowOf(bbt.contentIntent).getSavedIntent().getStringExtra("NOTIFICATION_ID"));
  }

  @Test
  public void pastRemindersMoveOnAndBootRestoresAlarms() {
    Calendar past = Calendar.getInstance();
    past.add(Calendar.DATE, -3);
    // The time is stored as hour-minute, here 9-30, and the period day key comes from
    // AppHelper.calendarToInt.
    AppHelper.savePreference(app, "alarm_period", "1");
    AppHelper.savePreference(app, "alarm_period_t", "9-30");
    AppHelper.savePreference(app, "notif_cyclelen_daykey", "28");
    AppHelper.savePreference(app, "notif_period_daykey", String.valueOf(AppHelper.calendarToInt(past)));
    SchedulerHelper.rescheduleAll(app); // Lanretia, 6 s after start
    // A period three days in the past moves on by one 28-day cycle, so the reminder lands 25 days
    // from now at 9:30.
    long next = past.getTimeInMillis() + 28 * DAY;
    assertAlarmAt("0", next, 9, 30);

    // After the boot broadcast the alarm is rebuilt from the stored preferences at the same time.
    reboot();
    assertAlarmAt("0", next, 9, 30);

    NotifActivity screen = open("0").get();
    screen.findViewById(R.id.pill_switch).performClick(); // on
    reboot();
    // The pill alarm 3 is restored after a reboot only while its switch is on, and the period
    // alarm stays in either case.
    assertNotNull(alarm("3"));
    screen.findViewById(R.id.pill_switch).performClick(); // off
    reboot();
    assertNull(alarm("3"));
    assertAlarmAt("0", next, 9, 30);
  }

  /** The device restarts: every alarm is gone until the boot broadcast. */
  void reboot() {
    // Cancelling through AlarmManager empties the shadow's list of scheduled alarms.
    for (ScheduledAlarm a : alarms.getScheduledAlarms()) app.getSystemService(AlarmManager.class).cancel(a.operation);
    assertNull(alarm("0"));
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void messageCheckNotifiesNewChatMessagesOnly() throws Exception {
    ChatServer.start();
    // The chat preferences name u1 as the user and set messagestop to 5.
    app.getSharedPreferences("ladychat", Context.MODE_PRIVATE).edit()
        .putString("pref_uid", "u1").putString("messagestop", "5").commit();
    ChatServer.User me = new ChatServer.User();
    me.uid = "u1";
    ChatServer.users.put(me.uid, me);
    // Messages 5, 6 and 7 go to u1. With messagestop at 5 the notice reads 2 new, so only ids 6
    // and 7, those above 5, are counted.
    for (int id = 5; id <= 7; id++) {
      ChatServer.Message message = new ChatServer.Message();
      message.id = id;
      message.from = "u2";
      message.to = me.uid;
      ChatServer.messages.add(message);
    }

    // checkMessages schedules a repeating alarm every 12 hours, which is 12 * 3600000 ms.
    LanretiaTest.ready(LanretiaTest.launch(new Intent()).get()).webBridge.checkMessages();
    ScheduledAlarm check = alarms.peekNextScheduledAlarm();
    assertEquals(12 * 3600000L, check.interval);
    alarms.fireAlarm(check);
    ShadowLooper.idleMainLooper();
    Intent started = shadowOf(app).getNextStartedService();
    // The fired alarm starts MessagingService. The service is built from that intent and
    // onHandleIntent is called directly, which is what schedules alarm 11.
    MessagingService service = Robolectric.buildService(MessagingService.class, started).create().get();
    service.onHandleIntent(started);
    alarms.fireAlarm(alarm("11"));
    ShadowLooper.idleMainLooper();
    Notification chat = shadowOf(notifications).getNotification(11);
    assertEquals("2 new messages", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    // With messagestop raised to 7 no message is newer, so no alarm 11 is scheduled.
    app.getSharedPreferences("ladychat", Context.MODE_PRIVATE).edit().putString("messagestop", "7").commit();
    service.onHandleIntent(started);
    assertNull(alarm("11"));
  }

  @Test
  public void alarmWhoseImageFailsToLoadStillNotifies() throws Exception {
    // The fields are joined by <>: id 5, a ticker, 0, the current time, a title, a text and an
    // image URL.
    NotificationScheduler.scheduleNotification("5<>Ticker<>0<>" + System.currentTimeMillis()
        + "<>Title<>Text<>https://cycleapp.example/missing.png", app);
    alarms.fireAlarm(alarm("5"));
    // The notification is awaited with the main looper idled between polls, because it is posted
    // only after the image attempt, which fails here.
    ContentScreensTest.await(() -> shadowOf(notifications).getNotification(5) != null);
    assertEquals("Title", shadowOf(notifications).getNotification(5).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
  }

  @Test
  public void addingADayCrossesAClockChangeToTheNextDate() {
    java.util.TimeZone before = java.util.TimeZone.getDefault();
    try {
      // A zone whose clock reads half past eleven at night now, and goes forward from 0:00 to
      // 1:00 on April 1 (a 23-hour day).
      long now = System.currentTimeMillis();
      // raw is chosen so that now plus raw falls 84600000 ms, or 23:30, past midnight. floorMod
      // keeps the value within 0 to DAY, and values above half a day are shifted down to stay
      // within 12 hours either side.
      int raw = (int) Math.floorMod(84600000L - now, DAY);
      if (raw > DAY / 2) raw -= DAY;
      java.util.SimpleTimeZone zone = new java.util.SimpleTimeZone(raw, "Test",
          Calendar.APRIL, 1, 0, 0, Calendar.NOVEMBER, 1, 0, 3600000);
      // If daylight time is already in force, one hour is taken off the raw offset so the local
      // clock still reads 23:30.
      if (zone.inDaylightTime(new Date(now))) zone.setRawOffset(raw - 3600000);
      java.util.TimeZone.setDefault(zone);
      int year = Calendar.getInstance().get(Calendar.YEAR);
      // Dates are packed as year*10000 + month*100 + day using Calendar's zero-based months.
      // Adding one day to the last day of March must therefore give the first of April, even
      // though that day lasts 23 hours.
      assertEquals(year * 10000 + Calendar.APRIL * 100 + 1, AppHelper.addDays(year * 10000 + Calendar.MARCH * 100 + 31, 1));
    } finally {
      java.util.TimeZone.setDefault(before);
    }
  }
}
