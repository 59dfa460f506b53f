/*
 * Each test drives the alarm screen from end to end: it commits preferences, fires AlarmReceiver
 * with the extras a scheduled alarm carries, builds the screen from the intent the receiver
 * started, and then checks sound, vibration, speech, sensors, flashlight and what Stop leaves
 * behind. setUp gives the default alarm sound media info in the MediaPlayer shadow and records
 * every player created into the shared player reference, so a test can inspect the one the screen
 * made. Preferences are committed before fire() because the screen reads them while it is being
 * set up.
 */
package de.ixvavan.drillclockalarmslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;
import de.ixvavan.drillclocklite.R;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DefaultAlarmReceiverActivityTest {

	private Application app;
	private SharedPreferences prefs;
	/**
	 * Holds the last MediaPlayer created anywhere in the test, set by the create listener; it
	 * stays null when no player is made, which the nasty-ringtone test asserts.
	 */
	private final AtomicReference<MediaPlayer> player = new AtomicReference<MediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// MediaInfo(60000, 0) gives the default alarm URI a 60-second duration and no preparation
		// delay, so playback starts at once and is still running when the tests check it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(mp));
	}

	/** Fires AlarmReceiver as AlarmManager would and opens the screen it starts. */
	private DefaultAlarmReceiverActivity fire(String message, boolean oneTime, int alarmId) {
		// Calls onReceive directly instead of waiting on AlarmManager; the extra keys are the same
		// ones the daily test later reads back from the scheduled PendingIntent.
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class)
				.putExtra("MESSAGE", message).putExtra("IS_ONE_TIME_ALARM", oneTime).putExtra("ALARM_ID", alarmId));
		// Takes the first activity start the receiver made from the application's queue; the
		// assertion fails the test if it was anything but the alarm screen, and setup() runs
		// create, start and resume so the screen is already ringing when returned.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DefaultAlarmReceiverActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DefaultAlarmReceiverActivity.class, started).setup().get();
	}

	private void stop(DefaultAlarmReceiverActivity activity) {
		activity.findViewById(R.id.default_alarm_receiver_activity_stop_button).performClick();
	}

	/**
	 * getDeclaredField searches only the runtime class itself, so the named field must be declared
	 * in DefaultAlarmReceiverActivity, not inherited; setAccessible lets a private field be read.
	 */
	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	@Test
	public void showsMessageRingsVibratesAndStopOpensSnoozeWithMessage() {
		// The comma list "0,300,200,400" must come back as the long pattern {0, 300, 200, 400}, in
		// the same order.
		prefs.edit().putBoolean("DRILL_CLOCK_VIBRATION_ON_OFF", true).putString("VIBRATE_PATTERN_LIST", "0,300,200,400")
				.putBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", true).commit();
		DefaultAlarmReceiverActivity activity = fire("Wake up", true, 7);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		assertEquals("Wake up", ((TextView) activity.findViewById(R.id.default_alarm_receiver_activity_message_view)).getText().toString());
		assertTrue(player.get().isPlaying());
		assertArrayEquals(new long[] { 0, 300, 200, 400 }, shadowOf(vibrator).getPattern());
		assertTrue(shadowOf(vibrator).isVibrating());
		// Voice is off: a ready engine says nothing.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine never calls onInit by itself, so the test marks the default locale
		// available and reports SUCCESS by hand; only after that does an absent spoken text prove
		// anything.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertNull(shadowOf(tts).getLastSpokenText());

		stop(activity);
		// END is the shadow state after release(), so Stop frees the player rather than only
		// pausing it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.get()).getState());
		assertTrue(shadowOf(vibrator).isCancelled());
		assertTrue(activity.isFinishing());
		// With snooze on, Stop opens SnoozeActivity with the message under ALARM_MESSAGE, and a
		// one-time alarm leaves nothing scheduled.
		Intent snooze = shadowOf(activity).getNextStartedActivity();
		assertEquals(SnoozeActivity.class.getName(), snooze.getComponent().getClassName());
		assertEquals("Wake up", snooze.getStringExtra("ALARM_MESSAGE"));
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void withoutMessageShowsPlaceholderSpeaksItOnceReadyIgnoresBackAndStopOnlyFinishes() throws Exception {
		prefs.edit().putBoolean("DRILL_CLOCK_ENABLE_VOICE", true).commit();
		// A null message is replaced by the message_not_available string, both on screen and in
		// speech.
		DefaultAlarmReceiverActivity activity = fire(null, true, 7);
		String placeholder = app.getString(R.string.message_not_available);
		assertEquals(placeholder, ((TextView) activity.findViewById(R.id.default_alarm_receiver_activity_message_view)).getText().toString());

		TextToSpeech tts = (TextToSpeech) field(activity, "mTextToSpeech");
		// Nothing is spoken before init; the placeholder is spoken only once onInit reports
		// SUCCESS.
		assertNull(shadowOf(tts).getLastSpokenText());
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(placeholder, shadowOf(tts).getLastSpokenText());

		// Back is swallowed: the screen does not finish and the sound keeps playing.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertTrue(player.get().isPlaying());

		stop(activity);
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(tts).isShutdown());
		// Snooze is off here, so Stop starts no screen; it also shuts the speech engine down.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void nastyRingtonePlaysGeneratedToneUntilStop() throws Exception {
		prefs.edit().putBoolean("DRILL_CLOCK_SET_NASTY_RINGTONE", true).commit();
		AtomicReference<AudioTrack> track = new AtomicReference<AudioTrack>();
		// The listener fires when the track receives data, which happens off the main thread, so
		// the loop polls up to 500 times at 10 ms (about five seconds) and idles the main looper
		// each round to run posted work.
		ShadowAudioTrack.addAudioDataListener((t, data, format) -> track.set(t));
		DefaultAlarmReceiverActivity activity = fire("Up", true, 7);
		for (int i = 0; i < 500 && track.get() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// In nasty mode no MediaPlayer is ever created; the generated tone goes only through the
		// AudioTrack.
		assertNull(player.get());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.get().getPlayState());

		stop(activity);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.get().getPlayState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stoppingDailyAlarmSetsTheNextOne() {
		TimerDatabase db = new TimerDatabase(app).open();
		// The message "Daily" and the id "4242" match the extras fired below, so Stop can find
		// this stored alarm.
		db.insertAlarm("false", "06:30", "true", "true", "true", "true", "true", "true", "true", "true", "Daily", "4242");
		db.closeAll();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		DefaultAlarmReceiverActivity activity = fire("Daily", false, 4242);
		// Firing alone schedules nothing; the next occurrence is set only when Stop is pressed.
		assertNull(alarms.getNextScheduledAlarm());

		// now is read before Stop, so it is a lower bound for the trigger time the code computes.
		long now = System.currentTimeMillis();
		stop(activity);
		ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
		assertNotNull(next);
		// The next trigger must fall after now and within one day of it: for example, stopped at
		// 07:00, the next 06:30 is 23.5 hours later.
		assertTrue(next.getTriggerAtMs() > now && next.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
		Intent fired = shadowOf(next.operation).getSavedIntent();
		// The default true makes the check fail if the extra is missing; the rescheduled intent is
		// repeating and keeps id 4242.
		assertFalse(fired.getBooleanExtra("IS_ONE_TIME_ALARM", true));
		assertEquals(4242, fired.getIntExtra("ALARM_ID", -1));
	}

	@Test
	public void proximityReadingOfZeroStopsTheAlarm() {
		prefs.edit().putBoolean("DRILL_CLOCK_ENABLE_PROXIMITY", true).commit();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The proximity sensor is added before the screen is built so it can register for it; a
		// reading of 5 must keep ringing and a reading of 0 must finish the screen and release the
		// player.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sm).addSensor(proximity);
		DefaultAlarmReceiverActivity activity = fire("Up", true, 7);

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5f }).setTimestamp(1).build());
		assertFalse(activity.isFinishing());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0f }).setTimestamp(2).build());
		assertTrue(activity.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.get()).getState());
	}

	@Test
	public void flashlightStrobeSwitchesTorchOnAndOff() throws Exception {
		prefs.edit().putBoolean("DRILL_CLOCK_FLASHLIGHT_ON_OFF", true).commit();
		// The flash feature and a camera with id 0 are registered so the strobe has a camera to
		// open.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		DefaultAlarmReceiverActivity activity = fire("Up", true, 7);

		Camera camera = null;
		// mCamera is not yet set when setup returns, so the field is polled for up to about five
		// seconds.
		for (int i = 0; i < 500 && camera == null; i++) {
			Thread.sleep(10);
			camera = (Camera) field(activity, "mCamera");
		}
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		// The torch turning off shows as the camera being released, so the test waits for that
		// too.
		for (int i = 0; i < 500 && !shadowOf(camera).isReleased(); i++) {
			Thread.sleep(10);
		}
		assertTrue(shadowOf(camera).isReleased());

		stop(activity);
		// Stop sets the strobe timer field to null.
		assertNull(field(activity, "mFlashLightStrobeTimer"));
	}
}
