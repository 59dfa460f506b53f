/*
 * Robolectric tests for the push-up alarm screen, reached the way a real alarm reaches it. setUp
 * gives the default alarm ringtone a 60-second length in ShadowMediaPlayer, keeps every
 * MediaPlayer created in player, and stores OPTION_MODUS 4. fire() then runs AlarmReceiver, checks
 * that it started MorningExerciseActivity and builds that activity from the started intent. Each
 * tap on the count view adds one to the count shown as "needed/done" and speaks a line; reaching
 * the needed count stops the alarm.
 */
package de.ixvavan.morningexerciselite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import de.ixvavan.drillclockalarmslite.AlarmReceiver;
import de.ixvavan.drillclockalarmslite.SnoozeActivity;
import de.ixvavan.drillclocklite.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MorningExerciseActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Held in an AtomicReference because the create listener lambda needs a final holder to write
	 * into; tests read the player the screen created.
	 */
	private final AtomicReference<MediaPlayer> player = new AtomicReference<MediaPlayer>();

	@Before
	public void setUp() {
		// Registering a duration for the default alarm URI lets the shadow player prepare and play
		// that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(mp));
		// Mode 4 makes AlarmReceiver start MorningExerciseActivity, which fire asserts.
		prefs.edit().putInt("OPTION_MODUS", 4).commit();
	}

	/** Fires AlarmReceiver in gym mode and opens the screen it starts. */
	private MorningExerciseActivity fire() {
		// The "Push" message passed here comes back as ALARM_MESSAGE in the snooze intent checked
		// by the first test.
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("MESSAGE", "Push").putExtra("ALARM_ID", 7));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MorningExerciseActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(MorningExerciseActivity.class, started).setup().get();
	}

	/**
	 * Returns a string-array resource as a list, so a spoken line can be checked for membership.
	 */
	private static List<String> lines(int array) {
		return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(array));
	}

	@Test
	public void eachPressCountsAndSpeaksUntilTheNeededNumberStopsTheAlarm() {
		// With snooze on, finishing the exercise must also start SnoozeActivity.
		prefs.edit().putBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", true).commit();
		MorningExerciseActivity activity = fire();
		TextView count = activity.findViewById(R.id.morning_exercise_count_view);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The default setting needs two presses, and the ringtone is already playing.
		assertEquals("2/0", count.getText().toString());
		assertTrue(player.get().isPlaying());

		count.performClick();
		assertEquals("2/1", count.getText().toString());
		assertTrue(lines(R.array.drill_text_array).contains(shadowOf(tts).getLastSpokenText()));
		assertFalse(activity.isFinishing());
		assertTrue(player.get().isPlaying());

		// The second press reaches the needed count: the screen finishes, the player ends in END,
		// text-to-speech is shut down and the snooze screen gets the alarm message.
		count.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.get()).getState());
		assertTrue(shadowOf(tts).isShutdown());
		Intent snooze = shadowOf(activity).getNextStartedActivity();
		assertEquals(SnoozeActivity.class.getName(), snooze.getComponent().getClassName());
		assertEquals("Push", snooze.getStringExtra("ALARM_MESSAGE"));
	}

	@Test
	public void nastyTalkSpeaksRuderLinesAndBackOpensEmergencyStop() {
		// Level 2 raises the needed count to three, and nasty talk takes lines from the other
		// array.
		prefs.edit().putBoolean("DRILL_CLOCK_MORNING_EXERCISE_NASTY_TALK", true).putInt("SET_MORNING_EXERCISE_LEVEL", 2).commit();
		MorningExerciseActivity activity = fire();
		TextView count = activity.findViewById(R.id.morning_exercise_count_view);
		assertEquals("3/0", count.getText().toString());
		count.performClick();
		assertTrue(lines(R.array.drill_text_nasty_array).contains(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));

		// Back opens the emergency-stop dialog with its message and leaves the screen open.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.drill_clock_preferences_emergency_stop_dialog_message),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertFalse(activity.isFinishing());
	}
}
