/*
 * Drives AlarmReceiver.onReceive with hand-built intents and checks the wake lock, the started
 * screen and its extras through Robolectric shadows.
 */
package de.ixvavan.drillclockalarmslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;
import de.ixvavan.mathgeniuslite.MathGeniusActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The receiver reads MESSAGE and passes it on as ALARM_MESSAGE.
	 */
	private Intent alarm(String message, boolean oneTime, int alarmId) {
		Intent intent = new Intent(app, AlarmReceiver.class);
		intent.putExtra("MESSAGE", message);
		intent.putExtra("IS_ONE_TIME_ALARM", oneTime);
		intent.putExtra("ALARM_ID", alarmId);
		return intent;
	}

	@Test
	public void firedAlarmTakesWakeLockAndOpensTheChosenModeWithItsMessage() {
		// OPTION_MODUS 3 selects MathGeniusActivity.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("OPTION_MODUS", 3).commit();
		new AlarmReceiver().onReceive(app, alarm("get up", true, 1));

		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MathGeniusActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("get up", started.getStringExtra("ALARM_MESSAGE"));
		assertTrue(started.getBooleanExtra("IS_ONE_TIME_ALARM", false));
		// The screen is started from a receiver's context, so it needs a new task.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void dailyAlarmOpensOnlyOnAnEnabledWeekdayElseIsSetAgain() {
		String[] today = new String[7], otherDays = new String[7];
		// Maps Calendar's DAY_OF_WEEK, Sunday 1 to Saturday 7, to a Monday-first index: Monday 2
		// gives (2+5)%7 = 0, and Sunday 1 gives 6.
		int index = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < 7; i++) {
			today[i] = i == index ? "true" : "false";
			otherDays[i] = i == index ? "false" : "true";
		}
		TimerDatabase td = new TimerDatabase(app).open();
		td.insertAlarm("false", "0:0", today[0], today[1], today[2], today[3], today[4], today[5], today[6], "true", "today", "31");
		td.closeAll();

		// With no OPTION_MODUS set, DefaultAlarmReceiverActivity opens.
		new AlarmReceiver().onReceive(app, alarm("today", false, 31));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DefaultAlarmReceiverActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("today", started.getStringExtra("ALARM_MESSAGE"));
		assertFalse(started.getBooleanExtra("IS_ONE_TIME_ALARM", true));

		td.open();
		// Row id 1 is the row just inserted into the empty database; now only today is off.
		td.updateAlarm(1, "false", "0:0", otherDays[0], otherDays[1], otherDays[2], otherDays[3], otherDays[4], otherDays[5], otherDays[6], "true", "today");
		td.closeAll();
		new AlarmReceiver().onReceive(app, alarm("today", false, 31));
		// On a disabled day no screen opens, and the alarm is scheduled again under its alarm id.
		assertNull(shadowOf(app).getNextStartedActivity());
		AlarmManager am = app.getSystemService(AlarmManager.class);
		assertEquals(31, shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getRequestCode());
	}
}
