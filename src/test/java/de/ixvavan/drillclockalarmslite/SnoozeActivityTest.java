package de.ixvavan.drillclockalarmslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;
import de.ixvavan.drillclocklite.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SnoozeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Opens the snooze screen as the alarm screens do when their alarm is stopped. */
	private SnoozeActivity open() {
		WakeLocker.acquire(app);
		return Robolectric.buildActivity(SnoozeActivity.class,
				new Intent(app, SnoozeActivity.class).putExtra("ALARM_MESSAGE", "Wake up")).setup().get();
	}

	@Test
	public void snoozeRingsAgainAfterSetMinutesPlusOneWithTheSameMessage() {
		TimerDatabase db = new TimerDatabase(app).open();
		String tomorrow = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY));
		db.insertAlarm(tomorrow, "07:00", "false", "false", "false", "false", "false", "false", "false", "true", "Wake up", "31337");
		db.closeAll();
		new AlarmHelper(app).setOneTimeAlarms();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SET_SNOOZE_TIME", 4).commit();
		SnoozeActivity activity = open();

		long before = System.currentTimeMillis();
		activity.findViewById(R.id.snooze_activity_snooze_button).performClick();
		long after = System.currentTimeMillis();
		assertTrue(activity.isFinishing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		long at = scheduled.get(0).getTriggerAtMs();
		assertTrue(at >= before + 5 * 60000 && at <= after + 5 * 60000);

		// When it fires, the alarm screen opens again with the same message.
		new AlarmReceiver().onReceive(app, shadowOf(scheduled.get(0).operation).getSavedIntent());
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(DefaultAlarmReceiverActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("Wake up", again.getStringExtra("ALARM_MESSAGE"));
	}

	@Test
	public void backIsIgnoredAndStopFinishesWithoutSnooze() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("CURRENT_ALARM_ID", 31337).commit();
		SnoozeActivity activity = open();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.snooze_activity_stop_button).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
