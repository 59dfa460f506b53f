/*
 * These tests cover the snooze screen and the game alarm screens. open() acquires the wake lock
 * before building SnoozeActivity, so each test can check that Snooze or Stop releases it. The
 * snooze test stores and schedules a one-time alarm, presses Snooze, and feeds the scheduled
 * intent back into AlarmReceiver to show that the alarm screen opens again. The rebuild test
 * rotates each game screen while it rings and counts the players.
 */
package de.ixvavan.drillclockalarmslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;
import de.ixvavan.drillclocklite.R;
import de.ixvavan.electricitylite.MagneticFieldActivity;
import de.ixvavan.mathgeniuslite.MathGeniusActivity;
import de.ixvavan.morningexerciselite.MorningExerciseActivity;
import de.ixvavan.scancolorlite.ScanColorActivity;
import de.ixvavan.shootagoallite.BouncingBallActivity;
import de.ixvavan.tictactoelite.TicTacToeActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SnoozeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of the application's AlarmManager, read after button presses to see what is
	 * scheduled.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Opens the snooze screen as the alarm screens do when their alarm is stopped. */
	private SnoozeActivity open() {
		// The lock acquired here is the one ShadowPowerManager.getLatestWakeLock reports, so later
		// asserts that it is not held show that the screen released it.
		WakeLocker.acquire(app);
		return Robolectric.buildActivity(SnoozeActivity.class,
				new Intent(app, SnoozeActivity.class).putExtra("ALARM_MESSAGE", "Wake up")).setup().get();
	}

	@Test
	public void snoozeRingsAgainAfterSetMinutesPlusOneWithTheSameMessage() {
		TimerDatabase db = new TimerDatabase(app).open();
		// The alarm is dated one day ahead and then scheduled through setOneTimeAlarms, so after
		// Snooze exactly one pending alarm is expected: the snooze alarm.
		String tomorrow = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY));
		db.insertAlarm(tomorrow, "07:00", "false", "false", "false", "false", "false", "false", "false", "true", "Wake up", "31337");
		db.closeAll();
		new AlarmHelper(app).setOneTimeAlarms();
		// A stored position of 4 means five minutes: the trigger must lie between before and after
		// plus 300000 ms, so a press at 12:00:00.000 rings at 12:05:00.000.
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

	/**
	 * Snooze's Stop stops no other screen's sound, so a game screen rebuilt while ringing (the
	 * phone turned) must stop its first sound: only the new screen's sound may ring on.
	 */
	@Test
	public void gameScreenRebuiltWhileRingingLeavesOnlyTheNewScreenRinging() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Modes and screen classes pair by index; each pair is started ringing and rebuilt with
		// recreate(), as turning the phone does.
		int[] modes = {2, 3, 4, 6, 7, 8};
		Class<?>[] screens = {BouncingBallActivity.class, MathGeniusActivity.class, MorningExerciseActivity.class,
				MagneticFieldActivity.class, ScanColorActivity.class, TicTacToeActivity.class};
		for (int i = 0; i < modes.length; i++) {
			players.clear();
			AlarmScreens.ring(modes[i], screens[i].asSubclass(Activity.class)).recreate();
			// Two players are created, one per screen instance: the first must be released (END)
			// and the second still playing; the screen name labels any failure.
			assertEquals(2, players.size());
			assertEquals(screens[i].getSimpleName(), ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
			assertTrue(players.get(1).isPlaying());
		}
	}

	@Test
	public void backIsIgnoredAndStopFinishesWithoutSnooze() {
		// A current alarm id is stored, yet Stop must schedule nothing, unlike Snooze.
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
