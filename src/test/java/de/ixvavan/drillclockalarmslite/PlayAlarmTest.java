/*
 * These tests exercise PlayAlarm directly, with no screen. One test watches the music stream
 * volume while the increasing-volume ramp changes it over time, and checks that stopAlarmSound
 * puts back the volume the user had. The other checks the vibration used when the stored pattern
 * is empty. The fields are plain instance fields; JUnit builds a new instance for each test.
 */
package de.ixvavan.drillclockalarmslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayAlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/** Music volumes other than the user's 9, in the order the ramp sets them, until last or five seconds. */
	private List<Integer> volumesUntil(int last) throws InterruptedException {
		// Polls up to 1000 times with 5 ms sleeps (about five seconds) and records each new volume
		// except the user's 9, skipping repeats: readings 9, 3, 3, 4 give [3, 4] and stop the loop
		// at 4.
		List<Integer> seen = new ArrayList<Integer>();
		for (int i = 0; i < 1000; i++) {
			int v = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			// v is an int, so the Integer taken from the list is unboxed and compared by value,
			// not by reference.
			if (v != 9 && (seen.isEmpty() || seen.get(seen.size() - 1) != v)) {
				seen.add(v);
			}
			if (v == last) {
				break;
			}
			Thread.sleep(5);
		}
		return seen;
	}

	@Test
	public void volumeRampRaisesStoredSettingsByOneAndStopRestoresTheVolume() throws Exception {
		// Period 0, min 2, max 4 are stored: steps of 1 s from 3, up to 4, never 5.
		prefs.edit().putBoolean("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_ON_OFF", true)
				.putInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_PERIOD", 0)
				.putInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MIN", 2)
				.putInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MAX", 4).commit();
		// The user's volume is 9, which stop must restore and which volumesUntil ignores.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		PlayAlarm play = new PlayAlarm(app);
		play.startAlarmSound();
		assertEquals(Arrays.asList(3, 4), volumesUntil(4));
		play.stopAlarmSound();
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// An inverted range (min 6 above max 4) starts the ramp at 0.
		prefs.edit().putInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MIN", 5)
				.putInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MAX", 3).commit();
		// A new PlayAlarm is built so that it reads the newly committed minimum and maximum.
		play = new PlayAlarm(app);
		play.startAlarmSound();
		assertEquals(Arrays.asList(0), volumesUntil(0));
		play.stopAlarmSound();
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void emptyPatternVibratesOneSecond() {
		// An empty pattern string falls back to {0, 1000}, meaning no delay and then one second of
		// vibration, played once because the repeat index is -1.
		prefs.edit().putBoolean("DRILL_CLOCK_VIBRATION_ON_OFF", true).putString("VIBRATE_PATTERN_LIST", "").commit();
		new PlayAlarm(app).startAlarmSound();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 0, 1000 }, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}
}
