/*
 * Settings screen where the user turns eight timed reminders on or off, sets a time for each, and
 * flips a ninth switch (id 8) that has no time picker. onCreate applies an optional theme colour
 * from the launching intent, then builds rows, switches and pickers in a delayed callback, so
 * themeColor must be set before initViews runs. Each switch saves its enabled flag and schedules
 * or cancels its alarm at once. Picker changes only reach the per-alarm Date fields through the
 * inner listeners. On pause, saveChanges compares those fields with the stored times and persists
 * and reschedules only alarms that are both enabled and changed. Ids 0 to 8 key every
 * SchedulerHelper call.
 */
package com.lanretia.ovulationfree;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Date;

public class NotifActivity extends AppCompatActivity {
	/**
	 * Alarm ids map to these widgets as 0 period, 1 period late, 2 fertile, 3 pill, 4 breast, 5
	 * mammo, 6 pap and 7 bbt; msgSwitch is id 8 and has no picker.
	 */
	protected Picker periodPicker, periodLatePicker, fertilePicker, pillPicker, breastPicker, mammoPicker, papPicker, bbtPicker;
	protected MySwitch msgSwitch, periodSwitch, periodLateSwitch, fertileSwitch, breastSwitch, pillSwitch, mammoSwitch, papSwitch, bbtSwitch;
	/**
	 * Each stays null until its picker's listener fires, and null means "not changed this
	 * session": hasTimeChanged then returns false and getSavedTime falls back to the stored time.
	 */
	protected Date periodDate, periodLateDate, fertileDate, breastDate, pillDate, mammoDate, papDate, bbtDate;
	/**
	 * Collapsed row height and the extra pixels added when a row is expanded; both are set in
	 * initViews and stay 0 until it runs.
	 */
	protected int rowHeight, expandedHeightDelta;
	/**
	 * Stays 0 unless the intent carries a numeric "theme" extra.
	 */
	protected int themeIndex = 0;
	/**
	 * Stays 0 when no theme applies, and this value is then passed to every switch and dial as its
	 * colour.
	 */
	protected int themeColor = 0;
	/**
	 * Indexed by themeIndex; an index outside 0..7 throws inside applyTheme and leaves the header
	 * and themeColor unchanged.
	 */
	protected static String[] themeColors = {"#ea1d4c", "#f15e43", "#38a3b3", "#f77273", "#bf44d2", "#2e83da", "#98291b", "#588428"};

	protected void applyTheme(int i) {
		try {
			View theHeader = findViewById(AppHelper.getResourceId(this, "id", "theheader"));

			int color = AppHelper.parseColor(themeColors[i]);
			// A parsed colour of 0 is treated as "no colour", so the header and themeColor are
			// left untouched.
			if (color == 0)
				return;
			theHeader.setBackgroundColor(color);
			themeColor = color;
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns true when the picked time's hour or minute differs from the stored value, which is
	 * saved as "hour-minute". For example, stored "8-30" and a picked 08:45 differ in minutes, so
	 * the result is true. A null time returns false, a missing preference returns true, and any
	 * parse failure returns false, so a bad stored value is never overwritten here.
	 */
	protected boolean hasTimeChanged(int alarm, java.util.Date time) {
		if (time == null)
			return false;
		try {
			// read
			String timeStr = AppHelper.getPreference(this, SchedulerHelper.alarmTimePrefKey(alarm));
			if (timeStr == null)
				return true;
			String[] times = timeStr.split("-");
			int h = Integer.parseInt(times[0]);
			int m = Integer.parseInt(times[1]);

			java.util.Calendar calendar = java.util.Calendar.getInstance();
			calendar.setTime(time);

			int t_h = calendar.get(Calendar.HOUR_OF_DAY);
			int t_m = calendar.get(Calendar.MINUTE);
			if (h != t_h || m != t_m)
				return true;
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Resolves the hour and minute an alarm should use. A time picked this session wins; otherwise
	 * the time stored through SchedulerHelper.loadAlarmTime is used. If anything throws, the
	 * result of SchedulerHelper.currentTime() is returned.
	 */
	protected int[] getSavedTime(int alarm) {
		int[] savedTime = SchedulerHelper.currentTime();
		try {
			SchedulerHelper.alarmTimePrefKey(alarm);
			java.util.Date date = null;
			switch (alarm) {
			case 0:
				date = periodDate;
				break;
			case 1:
				date = periodLateDate;
				break;
			case 2:
				date = fertileDate;
				break;
			case 3:
				date = pillDate;
				break;
			case 5:
				date = mammoDate;
				break;
			case 6:
				date = papDate;
				break;
			case 4:
				date = breastDate;
				break;
			case 7:
				date = bbtDate;
				break;
			}
			// Id 8 and any unknown id match no case, so they always take the stored-time branch.
			if (date == null)
				savedTime = SchedulerHelper.loadAlarmTime(alarm, this);
			else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Only slots 0 (hour, 24-hour clock) and 1 (minute) are written; callers read just
				// these two.
				savedTime[0] = calendar.get(Calendar.HOUR_OF_DAY);
				savedTime[1] = calendar.get(Calendar.MINUTE);
			}
		} catch (Exception ex) {

		}

		return savedTime;
	}

	protected void initViews() {
		try {
			// delta height for (expanded-collapsed)
			float d = AppHelper.getDensity(this);
			this.rowHeight = (int) Math.round((double) getResources().getDimension(R.dimen.dayview_row_height));
			expandedHeightDelta = (int) (400 * d);

			// Each of the eight rows has a header (top) that expands or collapses the whole row on
			// tap; the body locals are looked up but not otherwise used here.
			final LinearLayout row1, row1_top, row1_body;
			row1 = (LinearLayout) findViewById(R.id.notifrow1);
			row1_top = (LinearLayout) findViewById(R.id.notifrow1_top);
			row1_body = (LinearLayout) findViewById(R.id.notifrow1_body);
			row1_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleRow(row1);
				}
			});

			final LinearLayout row2, row2_top, row2_body;
			row2 = (LinearLayout) findViewById(R.id.notifrow2);
			row2_top = (LinearLayout) findViewById(R.id.notifrow2_top);
			row2_body = (LinearLayout) findViewById(R.id.notifrow2_body);
			row2_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleRow(row2);
				}
			});

			final LinearLayout row3, row3_top, row3_body;
			row3 = (LinearLayout) findViewById(R.id.notifrow3);
			row3_top = (LinearLayout) findViewById(R.id.notifrow3_top);
			row3_body = (LinearLayout) findViewById(R.id.notifrow3_body);
			row3_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleRow(row3);
				}
			});

			final LinearLayout row4, row4_top, row4_body;
			row4 = (LinearLayout) findViewById(R.id.notifrow4);
			row4_top = (LinearLayout) findViewById(R.id.notifrow4_top);
			row4_body = (LinearLayout) findViewById(R.id.notifrow4_body);
			row4_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleRow(row4);
				}
			});

			final LinearLayout row5, row5_top, row5_body;
			row5 = (LinearLayout) findViewById(R.id.notifrow5);
			row5_top = (LinearLayout) findViewById(R.id.notifrow5_top);
			row5_body = (LinearLayout) findViewById(R.id.notifrow5_body);
			row5_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleRow(row5);
				}
			});

			final LinearLayout row6, row6_top, row6_body;
			row6 = (LinearLayout) findViewById(R.id.notifrow6);
			row6_top = (LinearLayout) findViewById(R.id.notifrow6_top);
			row6_body = (LinearLayout) findViewById(R.id.notifrow6_body);
			row6_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleRow(row6);
				}
			});

			final LinearLayout row7, row7_top, row7_body;
			row7 = (LinearLayout) findViewById(R.id.notifrow7);
			row7_top = (LinearLayout) findViewById(R.id.notifrow7_top);
			row7_body = (LinearLayout) findViewById(R.id.notifrow7_body);
			row7_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleRow(row7);
				}
			});

			final LinearLayout row8, row8_top, row8_body;
			row8 = (LinearLayout) findViewById(R.id.notifrow8);
			row8_top = (LinearLayout) findViewById(R.id.notifrow8_top);
			row8_body = (LinearLayout) findViewById(R.id.notifrow8_body);
			row8_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleRow(row8);
				}
			});

			// Enabled flags are read once here and reused below, both for the initial switch state
			// and to decide whether each picker shows its stored time.
			boolean periodOn = SchedulerHelper.isAlarmEnabled(0, this);
			boolean periodLateOn = SchedulerHelper.isAlarmEnabled(1, this);
			boolean fertileOn = SchedulerHelper.isAlarmEnabled(2, this);
			boolean pillOn = SchedulerHelper.isAlarmEnabled(3, this);
			boolean breastOn = SchedulerHelper.isAlarmEnabled(4, this);
			boolean mammoOn = SchedulerHelper.isAlarmEnabled(5, this);
			boolean papOn = SchedulerHelper.isAlarmEnabled(6, this);
			boolean bbtOn = SchedulerHelper.isAlarmEnabled(7, this);
			boolean msgOn = SchedulerHelper.isAlarmEnabled(8, this);

			periodSwitch = (MySwitch) findViewById(R.id.period_switch);
			periodSwitch.setColor(themeColor);
			// The checked state is restored before the listener is attached, so restoring it does
			// not call onSwitchToggled or reschedule the alarm.
			if (periodOn)
				periodSwitch.setChecked(true);
			// Switch 1 pairs with alarm 0 and row1; the same id-to-row pairing follows for the
			// rest (1/row2 ... 7/row8).
			periodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchToggled(0, isChecked);
					animateRow(row1, isChecked);
				}
			});

			periodLateSwitch = (MySwitch) findViewById(R.id.period_late_switch);
			periodLateSwitch.setColor(themeColor);
			if (periodLateOn)
				periodLateSwitch.setChecked(true);
			periodLateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchToggled(1, isChecked);
					animateRow(row2, isChecked);
				}
			});

			fertileSwitch = (MySwitch) findViewById(R.id.fertile_switch);
			fertileSwitch.setColor(themeColor);
			if (fertileOn)
				fertileSwitch.setChecked(true);
			fertileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchToggled(2, isChecked);
					animateRow(row3, isChecked);
				}
			});

			pillSwitch = (MySwitch) findViewById(R.id.pill_switch);
			pillSwitch.setColor(themeColor);
			if (pillOn)
				pillSwitch.setChecked(true);
			pillSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchToggled(3, isChecked);
					animateRow(row4, isChecked);
				}
			});

			breastSwitch = (MySwitch) findViewById(R.id.breast_switch);
			breastSwitch.setColor(themeColor);
			if (breastOn)
				breastSwitch.setChecked(true);
			breastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchToggled(4, isChecked);
					animateRow(row5, isChecked);
				}
			});

			mammoSwitch = (MySwitch) findViewById(R.id.mammo_switch);
			mammoSwitch.setColor(themeColor);
			if (mammoOn)
				mammoSwitch.setChecked(true);
			mammoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchToggled(5, isChecked);
					animateRow(row6, isChecked);
				}
			});

			papSwitch = (MySwitch) findViewById(R.id.pap_switch);
			papSwitch.setColor(themeColor);
			if (papOn)
				papSwitch.setChecked(true);
			papSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchToggled(6, isChecked);
					animateRow(row7, isChecked);
				}
			});

			bbtSwitch = (MySwitch) findViewById(R.id.bbt_switch);
			bbtSwitch.setColor(themeColor);
			if (bbtOn)
				bbtSwitch.setChecked(true);
			bbtSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchToggled(7, isChecked);
					animateRow(row8, isChecked);
				}
			});

			msgSwitch = (MySwitch) findViewById(R.id.msg_switch);
			msgSwitch.setColor(themeColor);
			if (msgOn)
				msgSwitch.setChecked(true);
			// The id 8 switch only saves its flag and schedules or cancels; it has no row to
			// animate.
			msgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSwitchToggled(8, isChecked);
				}
			});

			// Pickers come last so they read the enabled flags gathered above. Everything shares
			// one try block, so a missing or mistyped view stops all later setup steps without any
			// error shown.
			setupPeriodPicker(periodOn);
			setupPeriodLatePicker(periodLateOn);
			setupFertilePicker(fertileOn);
			setupPillPicker(pillOn);
			setupBreastPicker(breastOn);
			setupMammoPicker(mammoOn);
			setupPapPicker(papOn);
			setupBbtPicker(bbtOn);

		} catch (Exception ex) {

		}
	}

	/**
	 * Expands the row to rowHeight + expandedHeightDelta when its switch turns on and shrinks it
	 * to rowHeight when it turns off, so the row follows the switch state rather than its current
	 * size.
	 */
	protected void animateRow(LinearLayout row, boolean isChecked) {
		try {
			int toHeight = isChecked ? this.rowHeight + expandedHeightDelta : this.rowHeight;
			AppHelper.animateHeight(row, toHeight, 400, false);
		} catch (Exception ex) {

		}
	}

	protected void toggleRow(final LinearLayout row) {
		try {
			// if state is expanded, (current height is already "expanded")
			int eHeight = this.rowHeight + expandedHeightDelta;
			// Any layout height above the collapsed height counts as expanded and collapses;
			// anything else expands. With rowHeight 120 and delta 800, a height of 920 goes to
			// 120, and 120 goes to 920. A wrap-content height (negative) also expands.
			int toHeight = row.getLayoutParams().height > this.rowHeight ? this.rowHeight : eHeight;
			AppHelper.animateHeight(row, toHeight, 400, false);
		} catch (Exception ex) {

		}
	}

	/**
	 * Each of these listeners only stores the picked Date in its field; nothing is saved or
	 * scheduled until saveChanges runs on pause.
	 */
	private class FertileDateListener implements DateListener {
		@Override
		public void onDateSelected(Date date) {
			fertileDate = date;
		}
	}

	private class PeriodLateDateListener implements DateListener {
		@Override
		public void onDateSelected(Date date) {
			periodLateDate = date;
		}
	}

	private class PeriodDateListener implements DateListener {
		@Override
		public void onDateSelected(Date date) {
			periodDate = date;
		}
	}

	private class BreastDateListener implements DateListener {
		@Override
		public void onDateSelected(Date date) {
			breastDate = date;
		}
	}

	private class PillDateListener implements DateListener {
		@Override
		public void onDateSelected(Date date) {
			pillDate = date;
		}
	}

	private class MammoDateListener implements DateListener {
		@Override
		public void onDateSelected(Date date) {
			mammoDate = date;
		}
	}

	private class PapDateListener implements DateListener {
		@Override
		public void onDateSelected(Date date) {
			papDate = date;
		}
	}

	private class BbtDateListener implements DateListener {
		@Override
		public void onDateSelected(Date date) {
			bbtDate = date;
		}
	}

	protected void setupPeriodPicker(boolean alarm1_pref) {

		try {

			periodPicker = (Picker) findViewById(R.id.periodPicker);

			periodPicker.setTimeChangedListener(new PeriodDateListener());

			periodPicker.setDialColor(themeColor);

			// When the alarm is off, the dial keeps whatever default the Picker shows and no time
			// is read.
			if (alarm1_pref) // set the time from saved pref
			{
				int[] savedTime = getSavedTime(0);
				periodPicker.setTime(savedTime[0], savedTime[1]);
			}

		} catch (Exception e1) {

		}

	}

	protected void setupPeriodLatePicker(boolean alarm_pref) {

		try {

			periodLatePicker = (Picker) findViewById(R.id.periodLatePicker);
			periodLatePicker.setTimeChangedListener(new PeriodLateDateListener());
			periodLatePicker.setDialColor(themeColor);

			if (alarm_pref) // set the time from saved pref
			{
				int[] savedTime = getSavedTime(1);
				periodLatePicker.setTime(savedTime[0], savedTime[1]);
			}

		} catch (Exception e1) {

		}

	}

	protected void setupBreastPicker(boolean alarm_pref) {

		try {

			breastPicker = (Picker) findViewById(R.id.breastPicker);

			if (alarm_pref) // set the time from saved pref
			{
				int[] savedTime = getSavedTime(4);
				breastPicker.setTime(savedTime[0], savedTime[1]);

				// show day key
				String deliveryDate = AppHelper.formatDate(SchedulerHelper.readDayKey(this, "notif_breast_daykey"));
				TextView tvExplain = (TextView) findViewById(R.id.notif_breast_delivery);
				tvExplain.setText((String) tvExplain.getText() + " - " + deliveryDate);

			}
			breastPicker.setDialColor(themeColor);

			breastPicker.setTimeChangedListener(new BreastDateListener());

		} catch (Exception e1) {

		}

	}

	protected void setupFertilePicker(boolean alarm_pref) {

		try {

			fertilePicker = (Picker) findViewById(R.id.fertilePicker);

			fertilePicker.setTimeChangedListener(new FertileDateListener());

			fertilePicker.setDialColor(themeColor);

			if (alarm_pref) // set the time from saved pref
			{
				int[] savedTime = getSavedTime(2);
				fertilePicker.setTime(savedTime[0], savedTime[1]);
			}
		} catch (Exception e1) {

		}

	}

	protected void setupPillPicker(boolean alarm_pref) {

		try {

			pillPicker = (Picker) findViewById(R.id.pillPicker);

			if (alarm_pref) // set the time from saved pref
			{
				int[] savedTime = getSavedTime(3);
				pillPicker.setTime(savedTime[0], savedTime[1]);
			}

			pillPicker.setDialColor(themeColor);

			pillPicker.setTimeChangedListener(new PillDateListener());

		} catch (Exception e1) {

		}

	}

	protected void setupMammoPicker(boolean alarm_pref) {

		try {

			mammoPicker = (Picker) findViewById(R.id.mammoPicker);

			if (alarm_pref) // set the time from saved pref
			{
				int[] savedTime = getSavedTime(5);
				mammoPicker.setTime(savedTime[0], savedTime[1]);
				// show day key
				String deliveryDate = AppHelper.formatDate(SchedulerHelper.readDayKey(this, "notif_mammogram_daykey"));
				TextView tvExplain = (TextView) findViewById(R.id.notif_mammo_delivery);
				tvExplain.setText((String) tvExplain.getText() + " - " + deliveryDate);
			}

			mammoPicker.setDialColor(themeColor);

			mammoPicker.setTimeChangedListener(new MammoDateListener());

		} catch (Exception e1) {

		}

	}

	protected void setupPapPicker(boolean alarm_pref) {

		try {
			papPicker = (Picker) findViewById(R.id.papPicker);

			if (alarm_pref) // set the time from saved pref
			{
				// show day key
				String deliveryDate = AppHelper.formatDate(SchedulerHelper.readDayKey(this, "notif_papsmear_daykey"));

				int[] savedTime = getSavedTime(6);
				papPicker.setTime(savedTime[0], savedTime[1]);

				TextView tvExplain = (TextView) findViewById(R.id.notif_pap_delivery);
				tvExplain.setText((String) tvExplain.getText() + " - " + deliveryDate);

			}

			papPicker.setDialColor(themeColor);

			papPicker.setTimeChangedListener(new PapDateListener());

		} catch (Exception e1) {

		}

	}

	protected void setupBbtPicker(boolean alarm_pref) {

		try {
			bbtPicker = (Picker) findViewById(R.id.bbtPicker);

			if (alarm_pref) // set the time from saved pref
			{
				int[] savedTime = getSavedTime(7);
				bbtPicker.setTime(savedTime[0], savedTime[1]);
			}

			bbtPicker.setDialColor(themeColor);

			bbtPicker.setTimeChangedListener(new BbtDateListener());

		} catch (Exception e1) {

		}

	}

	/**
	 * Reads the "theme" extra as a decimal string. A missing extra, a missing key or non-numeric
	 * text leaves themeIndex and themeColor at 0.
	 */
	protected void loadThemeFromIntent() {
		try {
			Bundle extras = getIntent().getExtras();
			if (extras == null)
				return;
			String theme = extras.getString("theme");
			if (theme == null)
				return;
			themeIndex = Integer.parseInt(theme);
			applyTheme(themeIndex);

		} catch (Exception ex) {
		}
	}

	/**
	 * Runs on every user flip of a switch. The flag is saved as "1" or "0" before scheduling, and
	 * an enabled alarm uses getSavedTime, so a time picked but not yet saved is scheduled right
	 * away.
	 */
	protected void onSwitchToggled(int alarm, boolean isChecked) {
		try {
			// save pref
			AppHelper.savePreference(this, SchedulerHelper.alarmPrefKey(alarm), (isChecked ? "1" : "0"));

			// register or cancel alarm based on select/unselect
			if (isChecked)
				SchedulerHelper.showAlarmNotification(alarm, this, getSavedTime(alarm));
			else
				SchedulerHelper.cancelAlarm(alarm, this);
		} catch (Exception ex) {
		}
	}

	/**
	 * Called from onPause. For each enabled alarm whose picked time differs from the stored one,
	 * it saves the new time and then reschedules. Both steps go through getSavedTime, so they use
	 * the same picked hour and minute. A time changed while its switch is off is not saved.
	 */
	protected void saveChanges() {
		try {
			boolean periodOn = SchedulerHelper.isAlarmEnabled(0, this);
			boolean periodLateOn = SchedulerHelper.isAlarmEnabled(1, this);
			boolean fertileOn = SchedulerHelper.isAlarmEnabled(2, this);
			boolean pillOn = SchedulerHelper.isAlarmEnabled(3, this);
			boolean breastOn = SchedulerHelper.isAlarmEnabled(4, this);
			boolean mammoOn = SchedulerHelper.isAlarmEnabled(5, this);
			boolean papOn = SchedulerHelper.isAlarmEnabled(6, this);
			boolean bbtOn = SchedulerHelper.isAlarmEnabled(7, this);
			// Id 8 is read with its result discarded.
			SchedulerHelper.isAlarmEnabled(8, this).booleanValue();

			// period reminder
			if (periodOn && hasTimeChanged(0, periodDate)) {
				saveReminderTime(0);
				SchedulerHelper.showAlarmNotification(0, this, getSavedTime(0));
			}
			// period late
			if (periodLateOn && hasTimeChanged(1, periodLateDate)) {
				saveReminderTime(1);
				SchedulerHelper.showAlarmNotification(1, this, getSavedTime(1));
			}
			// ovulation reminder
			if (fertileOn && hasTimeChanged(2, fertileDate)) {
				saveReminderTime(2);
				SchedulerHelper.showAlarmNotification(2, this, getSavedTime(2));
			}
			// breast self exam reminder
			if (breastOn && hasTimeChanged(4, breastDate)) {
				saveReminderTime(4);
				SchedulerHelper.showAlarmNotification(4, this, getSavedTime(4));
			}
			// pill reminder
			if (pillOn && hasTimeChanged(3, pillDate)) {
				saveReminderTime(3);
				SchedulerHelper.showAlarmNotification(3, this, getSavedTime(3));
			}
			// mammo reminder
			if (mammoOn && hasTimeChanged(5, mammoDate)) {
				saveReminderTime(5);
				SchedulerHelper.showAlarmNotification(5, this, getSavedTime(5));
			}
			//pap smear reminder
			if (papOn && hasTimeChanged(6, papDate)) {
				saveReminderTime(6);
				SchedulerHelper.showAlarmNotification(6, this, getSavedTime(6));
			}
			// bbt reminder
			if (bbtOn && hasTimeChanged(7, bbtDate)) {
				saveReminderTime(7);
				SchedulerHelper.showAlarmNotification(7, this, getSavedTime(7));
			}
		} catch (Exception e1) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Persists the resolved hour and minute under the alarm's time key, which hasTimeChanged later
	 * reads back.
	 */
	protected void saveReminderTime(int alarm) {
		try {
			SchedulerHelper.saveTime(SchedulerHelper.alarmTimePrefKey(alarm), getSavedTime(alarm), this);
		} catch (Exception ex) {

		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		try{
			super.onBackPressed();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme loading happens synchronously here and before initViews, because initViews passes
		// themeColor to every switch and dial.
		super.onCreate(savedInstanceState);

		try {
			AppHelper.setFullscreen(this);
			setContentView(R.layout.coord_notif);
			loadThemeFromIntent();
			// from Android 13 the reminders show only once the user allows notifications
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);

			// build the rows shortly after the layout is shown
			Runnable r = new Runnable() {
				@Override
				public void run() {
					initViews();
				}
			};
			// initViews runs 600 ms later on the main thread. If the screen pauses before then,
			// all Date fields are still null, so saveChanges saves and reschedules nothing.
			new Handler(Looper.getMainLooper()).postDelayed(r, 600L);

		} catch (Exception ex) {

		}
	}
	@Override
	public void onPause() {
		// Saving runs before super.onPause() so picked times are persisted each time the screen
		// leaves the foreground.
		saveChanges();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		try {
			breastPicker = null;
			periodPicker = null;
			periodLatePicker = null;
			fertilePicker = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Takes a View so it fits the click callback shape, and sends the tap through the same
	 * exception-guarded back handling.
	 */
	public void tapBack(View v) {
		onBackPressed();
	}

}
