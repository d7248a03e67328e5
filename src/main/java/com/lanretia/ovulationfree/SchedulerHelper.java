/*
 * Schedules the app's reminder notifications from day keys and times kept in app preferences. Each
 * alarm type is an integer from 0 to 8. alarmPrefKey and alarmTimePrefKey map it to an on/off
 * preference and a time preference stored as "H-M", and most types also have a day key preference.
 * saveCycleSettings stores new cycle dates and redraws the alarms whose keys changed.
 * rescheduleAll moves past-due day keys forward by the cycle length or by a fixed checkup
 * interval. showAlarmNotification turns a type, its day key and its time into a millisecond
 * trigger, hands it to NotificationScheduler as one "<>"-joined string, then records the day key
 * it used. Every method catches and discards exceptions, so failures show up only as defaults such
 * as 0, null, false or no scheduled alarm.
 */
package com.lanretia.ovulationfree;

import android.content.Context;

import java.util.Calendar;

import org.json.JSONArray;

public class SchedulerHelper
{
    /**
     * Period alarm, type 0. It does nothing while the alarm is switched off, and a missing day key
     * cancels it. With bRedraw, as saveCycleSettings passes when dates change, the alarm is
     * rescheduled at the stored key. Otherwise it is touched only once today has passed that key;
     * it then moves forward by one cycle length.
     */
    protected static void reschedulePeriodAlarm(boolean bRedraw, Context appContext)
    {
        try {
            if (isAlarmEnabled(0, appContext) == false)
                return;

            int dayKey = readDayKey(appContext, "notif_period_daykey");
            if (dayKey==0)
                cancelAlarm(0, appContext);
            else {
                if (bRedraw)
                    showAlarmNotification(0, appContext, loadAlarmTime(0, appContext));
                else if (AppHelper.getTodayAsInt() > dayKey) {
                    dayKey = advanceDayKey(dayKey, appContext);
                    int[] time = loadAlarmTime(0, appContext);
                    // The key must be saved before showAlarmNotification runs, because
                    // periodAlarmData reads the day key back from preferences rather than from
                    // this local variable.
                    AppHelper.savePreference(appContext, "notif_period_daykey", String.valueOf(dayKey));
                    showAlarmNotification(0, appContext, time);
                }
            }
        }
        catch (Exception ex) { }
    }

    /**
     * Same flow as reschedulePeriodAlarm, applied to alarm type 1 and its own notif_late_daykey
     * preference.
     */
    protected static void rescheduleLateAlarm(boolean bRedraw, Context appContext)
    {
        try {
            if (isAlarmEnabled(1, appContext) == false)
                return;

            int dayKey = readDayKey(appContext, "notif_late_daykey");
            if (dayKey==0)
                cancelAlarm(1, appContext);
            else {
                if (bRedraw)
                    showAlarmNotification(1, appContext, loadAlarmTime(1, appContext));
                else if (AppHelper.getTodayAsInt() > dayKey) {
                    dayKey = advanceDayKey(dayKey, appContext);
                    int[] time = loadAlarmTime(1, appContext);
                    AppHelper.savePreference(appContext, "notif_late_daykey", String.valueOf(dayKey));
                    showAlarmNotification(1, appContext, time);
                }
            }
        }
        catch (Exception ex) { }
    }

    /**
     * Same flow again, applied to the fertile alarm, type 2, and notif_fertile_daykey.
     */
    protected static void rescheduleFertileAlarm(boolean bRedraw, Context appContext)
    {
        try {
            if (isAlarmEnabled(2, appContext) == false)
                return;

            int dayKey = readDayKey(appContext, "notif_fertile_daykey");
            if (dayKey==0)
                cancelAlarm(2, appContext);
            else {
                if (bRedraw)
                    showAlarmNotification(2, appContext, loadAlarmTime(2, appContext));
                else if (AppHelper.getTodayAsInt() > dayKey) {
                    dayKey = advanceDayKey(dayKey, appContext);
                    int[] time = loadAlarmTime(2, appContext);
                    AppHelper.savePreference(appContext, "notif_fertile_daykey", String.valueOf(dayKey));
                    showAlarmNotification(2, appContext, time);
                }
            }
        }
        catch (Exception ex) { }
    }

    /**
     * Checkup alarms: breast is type 4, pap smear type 6 and mammogram type 5. Each fires when it
     * is enabled and today is past its stored key. An unset key reads as 0, so an enabled checkup
     * without a key always gets one. The next key is 30 days ahead for breast and 365 for the
     * other two, counted from now rather than from the old key.
     */
    protected static void rescheduleCheckupAlarms(Context appContext)
    {
        try {
            boolean bBreast = isAlarmEnabled(4, appContext);
            boolean bPapSmear = isAlarmEnabled(6, appContext);
            boolean bMammogram = isAlarmEnabled(5, appContext);

            // Day keys are compared as plain integers against today's key from AppHelper.
            int today = AppHelper.getTodayAsInt();

            if (bBreast && (today > readDayKey(appContext, "notif_breast_daykey")) ) {
                int dayKey =  daysFromNowKey(appContext, 30);
                int[] time = loadAlarmTime(4, appContext);
                // As with the cycle alarms, the key is saved first so that breastAlarmData finds
                // it instead of falling back to its own default.
                AppHelper.savePreference(appContext, "notif_breast_daykey", String.valueOf(dayKey));
                showAlarmNotification(4, appContext, time);
            }

            if (bPapSmear && (today > readDayKey(appContext, "notif_papsmear_daykey")) ) {
                // one year
                int dayKey = daysFromNowKey(appContext, 365);
                int[] time = loadAlarmTime(6, appContext);
                AppHelper.savePreference(appContext, "notif_papsmear_daykey", String.valueOf(dayKey));
                showAlarmNotification(6, appContext, time);
            }

            if (bMammogram && (today > readDayKey(appContext, "notif_mammogram_daykey")) ) {
                // one year
                int dayKey = daysFromNowKey(appContext, 365);
                int[] time = loadAlarmTime(5, appContext);
                AppHelper.savePreference(appContext, "notif_mammogram_daykey", String.valueOf(dayKey));
                showAlarmNotification(5, appContext, time);
            }
        }
        catch (Exception ex) { }
    }

    /**
     * Adds cycleLength days to the key through AppHelper.addDays. It returns 0 if that throws, and
     * the reschedule methods then store that 0 as the new key.
     */
    protected static int advanceDayKey(int dayKey, Context appContext)
    {
        int result=0;
        try {
            result = AppHelper.addDays(dayKey, cycleLength(appContext));
        }
        catch (Exception ex) { }
        return (result);
    }

    /**
     * Runs without redraw, so cycle alarms move only when they are past due. Each reschedule
     * method catches its own exceptions, so a failure in one does not stop the next.
     */
    protected static void rescheduleAll(Context context)
    {
        try {
            reschedulePeriodAlarm(false, context);
            rescheduleLateAlarm(false, context);
            rescheduleFertileAlarm(false, context);
            rescheduleCheckupAlarms(context);
        }
        catch (Exception ex) { }
    }

    /**
     * Returns [dayKey, triggerMillis] for the breast alarm. An unset key defaults to 30 days from
     * now, and the result is null only if building fails.
     */
    protected static JSONArray breastAlarmData(Context appContext, int[] time) {
        try {
            int dayKey = readDayKey(appContext, "notif_breast_daykey");
            if (dayKey == 0) {
                dayKey = daysFromNowKey(appContext, 30);
            }
            return buildAlarmData (dayKey, time);
        }
        catch (Exception ex){
        }
        return null;
    }

    /**
     * Returns today's date with the hour and minute taken from time[0] and time[1]; seconds and
     * milliseconds keep their current values. A null or too-short time array returns the current
     * moment, because msnow is already set before the first set call throws.
     */
    protected static long timeToMillis(int[] time){
        long msnow = 0;
        try {
            Calendar cal = Calendar.getInstance();
            msnow = cal.getTimeInMillis();
            cal.set(Calendar.HOUR_OF_DAY, time[0]);
            cal.set(Calendar.MINUTE, time[1]);
            msnow = cal.getTimeInMillis();
        }
        catch (Exception ex){
        }
        return msnow;
    }

    /**
     * Shared layout of the alarm data arrays. Index 0 holds the day key and index 1 the trigger in
     * epoch milliseconds at time[0]:time[1] on that day. showAlarmNotification reads both back by
     * position.
     */
    protected static JSONArray buildAlarmData(int daykey, int[] time) {
        try {
            Calendar cal = AppHelper.dateToCalendar(daykey);
            cal.set(Calendar.HOUR_OF_DAY, time[0]);
            cal.set(Calendar.MINUTE, time[1]);
            long ms = cal.getTimeInMillis();

            JSONArray data = new JSONArray();
            data.put(daykey); //0
            data.put(ms);     //1

            return data;
        }
        catch (Exception ex){ }
        return null;
    }

    /**
     * Unlike the checkup types, this alarm has no fallback. An unset key returns null, so
     * showAlarmNotification leaves alarmDate at 0 and schedules nothing.
     */
    protected static JSONArray fertileAlarmData(Context appContext, int[] time) {
        try {
            int dayKey = readDayKey(appContext, "notif_fertile_daykey");
            if (dayKey == 0)
                return null;

            Calendar cal = AppHelper.dateToCalendar(dayKey);
            cal.set(Calendar.HOUR_OF_DAY, time[0]);
            cal.set(Calendar.MINUTE, time[1]);
            long ms = cal.getTimeInMillis();

            JSONArray data = new JSONArray();
            data.put(dayKey); //0
            data.put(ms);     //1

            return data;
        }
        catch (Exception ex){ }
        return null;
    }

    /**
     * Mammogram falls back to a key 365 days from now, the same as papSmearAlarmData.
     */
    protected static JSONArray mammogramAlarmData(Context appContext, int[] time) {
        try {
            int dayKey = readDayKey(appContext, "notif_mammogram_daykey");
            if (dayKey == 0) {
                // one year
                dayKey = daysFromNowKey(appContext, 365);
            }
            return buildAlarmData(dayKey, time);
        }
        catch (Exception ex){
        }
        return null;
    }

    protected static JSONArray papSmearAlarmData(Context appContext, int[] time) {
        try {
            int dayKey = readDayKey(appContext, "notif_papsmear_daykey");
            if (dayKey == 0) {
                // one year
                dayKey =  daysFromNowKey(appContext, 365);
            }

            return buildAlarmData(dayKey, time);
        }
        catch (Exception ex){
        }
        return null;
    }

    /**
     * Same as fertileAlarmData, applied to notif_late_daykey.
     */
    protected static JSONArray lateAlarmData(Context appContext, int[] time) {
        try {
            int dayKey = readDayKey(appContext, "notif_late_daykey");
            if (dayKey == 0)
                return null;

            Calendar cal = AppHelper.dateToCalendar(dayKey);
            cal.set(Calendar.HOUR_OF_DAY, time[0]);
            cal.set(Calendar.MINUTE, time[1]);
            long ms = cal.getTimeInMillis();

            JSONArray data = new JSONArray();
            data.put(dayKey); //0
            data.put(ms);     //1

            return data;
        }
        catch (Exception ex){
        }
        return null;
    }

    /**
     * Same as fertileAlarmData, applied to notif_period_daykey.
     */
    protected static JSONArray periodAlarmData(Context appContext, int[] time) {
        try {
            int dayKey = readDayKey(appContext, "notif_period_daykey");
            if (dayKey == 0)
                return null;

            Calendar cal = AppHelper.dateToCalendar(dayKey);
            cal.set(Calendar.HOUR_OF_DAY, time[0]);
            cal.set(Calendar.MINUTE, time[1]);
            long ms = cal.getTimeInMillis();

            JSONArray data = new JSONArray();
            data.put(dayKey); //0
            data.put(ms);     //1

            return data;
        }
        catch (Exception ex){
        }
        return null;
    }

    /**
     * Returns the cycle length in days from preferences, so "28" gives 28. It is 0 when the value
     * is unset or not an integer.
     */
    protected static int cycleLength(Context appContext){
        int len = 0;
        try {
            String lenStr = AppHelper.getPreference(appContext, "notif_cyclelen_daykey");
            if (!AppHelper.isEmpty(lenStr)) {
                len = Integer.parseInt(lenStr);
            }
        }
        catch (Exception ex) {
        }

        return len;
    }

    //---------------Alarm Helper Methods---------------------------

    protected static Boolean isAlarmEnabled(int alarmType, Context appContext){
        // Only the exact value "1" counts as on. An unset preference is off for every type except
        // notif_chat_message, which is written as "1" and reported on, so chat notifications start
        // enabled. Unknown types map to an empty key and report off.
        try {
            String prefName = alarmPrefKey(alarmType);
            if (!AppHelper.isEmpty(prefName)){
                String alarmPref = AppHelper.getPreference(appContext, prefName);
                if (AppHelper.isEmpty(alarmPref)) {
                    if (prefName.equals("notif_chat_message")) {

                        AppHelper.savePreference(appContext, "notif_chat_message", "1"); //set notifications ON by default

                        return true;
                    }
                } else if (alarmPref.equals("1")) {

                    return true;
                }
            }
        }
        catch (Exception ex){
        }
        return false;
    }

    /**
     * Maps types 0 to 8 to their on/off preference names; any other type yields an empty string.
     */
    protected static String alarmPrefKey (int alarmType)
    {
        String prefKey = "";
        switch (alarmType) {
            case 0:
                prefKey = "alarm_period";
                break;
            case 1:
                prefKey = "alarm_period_late";
                break;
            case 2:
                prefKey = "alarms_fertile";
                break;
            case 3:
                prefKey = "alarm_pill";
                break;
            case 4:
                prefKey = "alarm_breast";
                break;
            case 5:
                prefKey = "alarm_mammo";
                break;
            case 6:
                prefKey = "alarm_pap";
                break;
            case 7:
                prefKey = "alarm_bbt";
                break;
            case 8:
                prefKey = "notif_chat_message";
                break;
        }
        return prefKey;
    }

    /**
     * Builds the day key for now plus days. The 24L keeps the product in long arithmetic, so 365
     * days (31,536,000,000 ms) does not overflow an int. The sum is passed as a string because
     * dayKeyFromMillis parses its argument.
     */
    protected static int daysFromNowKey(Context context, int days){
        int iDaykey = 0;
        try {
            long ms = Calendar.getInstance().getTimeInMillis();
            long newms = ms + (days * 24L * 60 * 60 * 1000);
            String s = String.valueOf(newms);
            iDaykey = dayKeyFromMillis(s, context);
        }
        catch (Exception ex){
        }
        return iDaykey;
    }

    /**
     * Returns the stored time for prefName. When none is stored, the current hour and minute are
     * saved and returned, so an alarm's time is fixed on first use.
     */
    protected static int[] loadTime(String prefName, Context appContext)
    {
        int[] time = new int[2];
        try {
            String strTime = AppHelper.getPreference(appContext, prefName);
            if (AppHelper.isEmpty(strTime)) {
                time = currentTime();
                saveTime(prefName, time, appContext);
            } else {
                time = parseTime(prefName, appContext);
            }
        }
        catch (Exception ex) { }
        return time;
    }

    /**
     * Returns {hour, minute} on a 24-hour clock. It falls back to {12, 0} only if reading the
     * calendar throws.
     */
    protected static int[] currentTime() {
        int[] time = { 12, 0 };
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            time[0] = hour;
            time[1] = min;
        }
        catch (Exception ex){
        }
        return time;
    }

    /**
     * Parses a stored day key. It returns 0 when the key is unset or unparsable, and callers treat
     * 0 as no date.
     */
    protected static int readDayKey(Context appContext, String prefKey) {
        int dayKey = 0;
        try {
            String dayKeyStr = AppHelper.getPreference(appContext, prefKey);
            if (!AppHelper.isEmpty(dayKeyStr)) {
                dayKey = Integer.parseInt(dayKeyStr);
            }
        }
        catch (Exception ex) { }
        return dayKey;
    }

    /**
     * Splits "H-M" on the dash, so "7-30" gives {7, 30}. A missing or malformed value leaves {0,
     * 0}, or a partly filled array if only the second part fails to parse.
     */
    protected static int[] parseTime(String prefName, Context appContext)
    {
        int[] time = new int[2];

        try {
            String strTime = AppHelper.getPreference(appContext, prefName);
            if (strTime != null) {
                String[] timeparts = strTime.split("-");
                time[0] = Integer.parseInt(timeparts[0]);
                time[1] = Integer.parseInt(timeparts[1]);
            }
        }
        catch (Exception ex) {
        }
        return time;
    }

    /**
     * Maps types 0 to 7 to their time preference names. Type 8 and any other type give an empty
     * string.
     */
    protected static String alarmTimePrefKey(int alarmType){
        String prefKey = "";
        switch( alarmType ) {
            case 0:
                prefKey = "alarm_period_t";
                break;
            case 1:
                prefKey = "alarm_period_late_t";
                break;
            case 2:
                prefKey = "alarm_fertile_t";
                break;
            case 3:
                prefKey = "alarm_pill_t";
                break;
            case 4:
                prefKey = "alarm_breast_t";
                break;
            case 5:
                prefKey = "alarm_mammo_t";
                break;
            case 6:
                prefKey = "alarm_pap_t";
                break;
            case 7:
                prefKey = "alarm_bbt_t";
                break;
        }
        return prefKey;
    }

    protected static int[] loadAlarmTime(int alarmType, Context context){
        String prefKey = alarmTimePrefKey(alarmType);
        return loadTime(prefKey, context);
    }

    /**
     * Converts epoch milliseconds, passed as text, to a day key in the default time zone. Zero,
     * negative or unparsable input gives 0.
     */
    protected static int dayKeyFromMillis (String millisStr, Context appContext)
    {
        int key = 0;

        try {
            long millis = Long.parseLong(millisStr);
            if (millis > 0) {
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(millis);
                key = AppHelper.calendarToInt(now);
            }

        } catch (Exception ex) {
        }
        return key;
    }


    /**
     * Stores time as "H-M" without zero padding, so {7, 5} becomes "7-5", which parseTime reads
     * back.
     */
    protected static void saveTime(String prefName, int[] time, Context appContext)
    {
        try {
            String str = time[0] + "-" + time[1];
            AppHelper.savePreference(appContext, prefName, str);
        }
        catch (Exception ex) { }
    }

    /**
     * Schedules one notification for alarmType at time. Types 3 and 7 use today at that time and
     * are the only ones left with repeat "1". The other types take their date from the matching
     * alarm data method and do not repeat. Nothing is scheduled unless the resulting trigger is
     * positive.
     */
    protected static void showAlarmNotification(int alarmType, Context appContext, int[] time)
    {
        try {

            String id="";
            String prefKey = "";
            String repeat  = "1";
            int dayKey = 0;

            long alarmDate = 0; //if not set then no alarm

            String title =  "";
            String message = "";

            switch (alarmType){

                case 0:
                    id = "0";
                    prefKey = "notif_period_daykey";
                    title = appContext.getResources().getString (R.string.notif_period);
                    message = appContext.getResources().getString (R.string.notif_period_text);

                    JSONArray periodData = periodAlarmData(appContext, time);
                    if (periodData !=null) {
                        dayKey = periodData.getInt(0);
                        alarmDate = periodData.getLong(1);
                    }
                    repeat = "0";
                    break;
                case 1:
                    id = "1";
                    prefKey = "notif_late_daykey";
                    title = appContext.getResources().getString (R.string.notif_period_late);
                    message = appContext.getResources().getString (R.string.notif_period_late_text);

                    JSONArray lateData = lateAlarmData(appContext, time);
                    if (lateData !=null) {
                        dayKey = lateData.getInt(0);
                        alarmDate = lateData.getLong(1);
                    }
                    repeat = "0";
                    break;
                case 2:
                    id = "2";
                    prefKey = "notif_fertile_daykey";
                    title = appContext.getResources().getString (R.string.notif_fertile);
                    message = appContext.getResources().getString (R.string.notif_fertile_text);

                    JSONArray fertileData = fertileAlarmData(appContext, time);
                    if (fertileData !=null) {
                        dayKey = fertileData.getInt(0);
                        alarmDate = fertileData.getLong(1);
                    }
                    repeat = "0";
                    break;
                case 3:
                    id = "3";
                    title = appContext.getResources().getString (R.string.notif_pill);
                    message = appContext.getResources().getString (R.string.notif_pill_text);
                    alarmDate = timeToMillis(time);
                    break;
                case 4:
                    id = "4";
                    prefKey = "notif_breast_daykey";
                    title = appContext.getResources().getString (R.string.notif_breast);
                    message = appContext.getResources().getString (R.string.notif_breast_text);

                    JSONArray breastData = breastAlarmData(appContext, time);
                    if (breastData !=null) {
                        dayKey = breastData.getInt(0);
                        alarmDate = breastData.getLong(1);
                    }
                    repeat = "0";
                    break;
                case 5:
                    id = "5";
                    prefKey = "notif_mammogram_daykey";
                    title = appContext.getResources().getString (R.string.notif_mammo);
                    message = appContext.getResources().getString (R.string.notif_doctor_text);

                    JSONArray mammogramData = mammogramAlarmData(appContext, time);
                    if (mammogramData !=null) {
                        dayKey = mammogramData.getInt(0);
                        alarmDate = mammogramData.getLong(1);
                    }
                    repeat = "0";
                    break;
                case 6:
                    id = "6";
                    prefKey = "notif_papsmear_daykey";
                    title = appContext.getResources().getString (R.string.notif_pap);
                    message = appContext.getResources().getString (R.string.notif_doctor_text);

                    JSONArray papSmearData = papSmearAlarmData(appContext, time);
                    if (papSmearData !=null) {
                        dayKey = papSmearData.getInt(0);
                        alarmDate = papSmearData.getLong(1);
                    }
                    repeat = "0";
                    break;
                case 7:
                    id = "7";
                    title = appContext.getResources().getString (R.string.notif_bbt);
                    message = appContext.getResources().getString (R.string.notif_bbt);
                    alarmDate = timeToMillis(time);
                    break;
                default:
                    repeat = "0";
                    break;
            }

            // The fields are id, title, repeat flag, trigger millis, title again and message,
            // joined with "<>". The id equals the type number that cancelAlarm passes to
            // cancelNotification.
            String userData = id + "<>" + title + "<>" + repeat + "<>" + alarmDate + "<>" + title + "<>" + message;
            if (alarmDate > 0) {
                NotificationScheduler.scheduleNotification(userData, appContext);
                // Records the day key that was actually scheduled under the type's key preference,
                // only after scheduling was requested.
                AppHelper.savePreference(appContext, prefKey, String.valueOf(dayKey));
            }

        }
        catch (Exception ex ){
        }
    }

    /**
     * Removes the alarm's stored time, so the next loadTime call re-seeds it from the current
     * time. It then cancels the scheduled notification by its type id. The day key preference is
     * left as it is.
     */
    protected static void cancelAlarm(int alarmType, Context appContext)
    {
        try {
            String prefKey = alarmTimePrefKey(alarmType);
            AppHelper.removePreference(appContext, prefKey);
            NotificationScheduler.cancelNotification(String.valueOf(alarmType), appContext);
        }
        catch (Exception ex ){
        }
    }

    /**
     * Takes the last period and ovulation dates as epoch-millisecond strings and the cycle length
     * as text. Old keys are read before they are overwritten, so each cycle alarm is redrawn only
     * when its key changed.
     */
    protected static void saveCycleSettings(String lastPeriodDate, String ovulationDate, String cycleLengthDays, Context context)
    {
        try {
            int periodDayKey = dayKeyFromMillis(lastPeriodDate, context);
            int fertileDayKey = dayKeyFromMillis(ovulationDate, context);
            int lateDayKey = periodDayKey;
            // Only a real date is split into a key one day before and one day after it. A 0 key
            // stays 0, so an unset date is never shifted into a valid-looking one.
            if (periodDayKey > 0) {
                lateDayKey = AppHelper.subtractDays(periodDayKey, 1);
                periodDayKey = AppHelper.addDays(periodDayKey, 1);
            }

            int oldDayKey = readDayKey(context, "notif_period_daykey");
            int oldLateDayKey = readDayKey(context, "notif_late_daykey");
            int oldFertileDayKey = readDayKey(context, "notif_fertile_daykey");

            AppHelper.savePreference(context, "notif_period_daykey", String.valueOf(lateDayKey));
            AppHelper.savePreference(context, "notif_late_daykey", String.valueOf(periodDayKey));
            AppHelper.savePreference(context, "notif_fertile_daykey", String.valueOf(fertileDayKey));
            AppHelper.savePreference(context, "notif_cyclelen_daykey", String.valueOf(cycleLengthDays));

            if (oldDayKey != lateDayKey)
                reschedulePeriodAlarm(true, context);

            if (oldLateDayKey != periodDayKey)
                rescheduleLateAlarm(true, context);

            if (oldFertileDayKey != fertileDayKey)
                rescheduleFertileAlarm(true, context);
        }
        catch(Exception ex){
        }
    }
}
