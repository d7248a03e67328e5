package com.lanretia.ovulationfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * Yerel bildirimleri AlarmManager uzerinden planlar ve iptal eder.
 */
public class NotificationScheduler
{
	/**
	 * Bildirim veri dizesini ayristirir, bir alarm programlar.
	 *
	 * Dizgi alanlari:
	 * [0] id            — bildirim kimlik numarasi (benzersiz kimlik)
	 * [1] D_TICKER_TEXT — durum cubugu metni
	 * [2] D_REPEAT_DAILY— "1" ise 24 saatte bir tekrarlanir, degilse bir kez
	 * [3] D_TIMESTAMP   — gonderim zamani (milisaniye cinsinden)
	 * [4] D_TITLE       — bildirim basligi
	 * [5] D_SUBTITLE    — bildirim metni
	 * [6] D_IMAGE       — resim (istege bagli)
	 *
	 * API 23+ uzerinde PendingIntent degistirilemez (immutable) olarak isaretlenir.
	 *
	 * @param  data    Bildirim veri dizesi ("<>" ile ayrilmis)
	 * @param  context Uygulama baglami
	 */
	protected static void scheduleNotification(String data, Context context)
	{
		if (data == null) return;
		try
		{
			String values[] = data.split("<>");

			String id = values[0];
			boolean reminder = values[2].equals("1");
			String ticker = values[1];
			String title = values[4];
			String subText = values[5];
			String postRaw=values[3];
			String image=null;
			// The image field is optional; it is added as an extra only when a seventh field
			// exists.
			if (values.length>6) image = values[6];

			long postMillis = Long.parseLong(postRaw);

			String dtf = AppHelper.formatMillis(String.valueOf(postMillis));
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(postMillis);

			Intent intent = new Intent(context, AlarmReceiver.class);
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minutes   = calendar.get(Calendar.MINUTE);

			// Same id yields the same action, so a later schedule with that id replaces the
			// pending alarm.
			intent.setAction(id+"");
			intent.putExtra("ALARM_TITLE",    title);
			intent.putExtra("ALARM_SUBTITLE", subText);
			intent.putExtra("ALARM_TICKER",   ticker);
			intent.putExtra("NOTIFICATION_ID",id);
			intent.putExtra("HOUR_OF_DAY",    hourOfDay);
			intent.putExtra("MINUTES",        minutes);
			if (image!=null) intent.putExtra("ALARM_IMAGE", image);

			int flags=PendingIntent.FLAG_CANCEL_CURRENT;
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) flags=flags|PendingIntent.FLAG_IMMUTABLE;
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
			AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (reminder) alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, postMillis, DateUtils.DAY_IN_MILLIS, pendingIntent);
			else          alarmManager.set(AlarmManager.RTC_WAKEUP, postMillis, pendingIntent);

			// Kaydet: veri "local_notif_" + kimlik anahtariyla saklanir
			AppHelper.savePreference(context, "local_notif_" + id, data);

		} catch(Exception e){
		}
	}

	/**
	 * Bildirimi iptal eder.
	 */
	protected static void cancelNotification(String id, Context context)
	{
		try
		{
			Intent intent = new Intent(context, AlarmReceiver.class);
			// The action and request code must equal those used when scheduling, or cancel finds
			// no matching alarm.
			intent.setAction(id+"");
			int flags=PendingIntent.FLAG_CANCEL_CURRENT;
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) flags=flags|PendingIntent.FLAG_IMMUTABLE;
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, flags);
			AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pi);
			AppHelper.removePreference(context, "local_notif_" + id);
		}catch(Exception e){
		}
	}
}
