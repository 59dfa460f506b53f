/*
 * Checks AlarmHelper against Robolectric's shadow AlarmManager. Rows are inserted through
 * TimerDatabase and the helper schedules them. The scheduled PendingIntents are then inspected, or
 * fired through AlarmReceiver to see which screen opens and with which extras.
 */
package de.ixvavan.drillclockalarmslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager am = app.getSystemService(AlarmManager.class);

	/**
	 * Inserts a row with all seven weekday flags "false", plus the active flag, message and alarm
	 * id, and returns the row id.
	 */
	private long insert(String date, String time, String active, String message, String alarmId) {
		TimerDatabase td = new TimerDatabase(app).open();
		long id = td.insertAlarm(date, time, "false", "false", "false", "false", "false", "false", "false", active, message, alarmId);
		td.closeAll();
		return id;
	}

	/**
	 * The date daysAhead from today at hour:minute, with seconds cleared to match the minute
	 * precision of stored times.
	 */
	private Calendar at(int daysAhead, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, daysAhead);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Delivers the alarm's saved intent straight to AlarmReceiver and returns the activity it
	 * started.
	 */
	private Intent fire(ScheduledAlarm alarm) {
		new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void oneTimeAlarmIsSetOnlyForActiveFutureDatesAndRingsWithTheEditedMessage() {
		Calendar tomorrow = at(1, 9, 15);
		// Stored dates are day.month.year without padding, with Calendar's zero-based month raised
		// by one.
		String date = tomorrow.get(Calendar.DAY_OF_MONTH) + "." + (tomorrow.get(Calendar.MONTH) + 1) + "." + tomorrow.get(Calendar.YEAR);
		long rowId = insert(date, "9:15", "true", "old", "1");
		// A past date, an inactive row and a daily row (date "false") must all be skipped by
		// setOneTimeAlarms.
		insert("1.1.2000", "9:0", "true", "past", "2");
		insert(date, "9:15", "false", "inactive", "3");
		insert("false", "23:59", "true", "daily", "4");

		AlarmHelper helper = new AlarmHelper(app);
		helper.setOneTimeAlarms();
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(tomorrow.getTimeInMillis(), alarms.get(0).getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
		// The PendingIntent request code is the row's alarm id, 1 here.
		assertEquals(1, shadowOf(alarms.get(0).operation).getRequestCode());

		TimerDatabase td = new TimerDatabase(app).open();
		td.updateAlarm((int) rowId, date, "9:15", "false", "false", "false", "false", "false", "false", "false", "true", "edited");
		td.closeAll();
		helper.setOneTimeAlarms();
		// Scheduling the edited row again replaces its alarm instead of adding a second one.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		Intent started = fire(shadowOf(am).peekNextScheduledAlarm());
		// AlarmReceiver passes the edited message on as ALARM_MESSAGE.
		assertEquals("edited", started.getStringExtra("ALARM_MESSAGE"));
		assertTrue(started.getBooleanExtra("IS_ONE_TIME_ALARM", false));

		// Edited to inactive, its alarm is cancelled.
		td = new TimerDatabase(app).open();
		td.updateAlarm((int) rowId, date, "9:15", "false", "false", "false", "false", "false", "false", "false", "false", "edited");
		td.closeAll();
		helper.setOneTimeAlarms();
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void dailyAlarmIsSetTodayOrTomorrowWhenItsTimeHasPassed() {
		// 0:00 has already passed today, so this alarm must be set for tomorrow.
		insert("false", "0:0", "true", "passed", "5");
		insert("false", "23:59", "true", "later", "6");
		insert("false", "23:59", "false", "inactive", "7");
		new AlarmHelper(app).setAllDayAlarms();

		Calendar later = at(0, 23, 59);
		// If the check runs at 23:59 itself, that time has passed too and moves to tomorrow.
		if (!later.after(Calendar.getInstance())) {
			later.add(Calendar.DAY_OF_MONTH, 1);
		}
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(2, alarms.size());
		for (ScheduledAlarm alarm : alarms) {
			int code = shadowOf(alarm.operation).getRequestCode();
			assertEquals(code == 5 ? at(1, 0, 0).getTimeInMillis() : later.getTimeInMillis(), alarm.getTriggerAtMs());
			// Daily alarms are marked as not one-time.
			assertFalse(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("IS_ONE_TIME_ALARM", true));
		}
	}

	@Test
	public void bootAndTimeChangeReceiversSetTheStoredDatedAndDailyAlarms() {
		insert("1.1.2099", "9:0", "true", "dated", "41");
		insert("false", "9:0", "true", "daily", "42");
		for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED}) {
			// Setting the package makes the broadcast explicit to this app's receivers; idling the
			// main looper delivers it.
			app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
			ShadowLooper.idleMainLooper();
			List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
			assertEquals(action, 2, alarms.size());
			for (ScheduledAlarm alarm : alarms) {
				// Cancelling leaves an empty list, so the second action is checked on its own.
				am.cancel(alarm.operation);
			}
		}
	}
}
