package de.ixvavan.drillclockalarmslite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: rings an alarm in one wake-up mode and opens the screen that it starts. */
public final class AlarmScreens {

	private AlarmScreens() {
	}

	/**
	 * Sets OPTION_MODUS, lets AlarmReceiver ring with the message "Wake up", checks that it starts
	 * the given screen and opens it. The music volume is 3 before the screen starts and 9 after it,
	 * so a stop can be seen to put it back to 3.
	 */
	public static <T extends Activity> T open(int mode, Class<T> screen) {
		Application app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("OPTION_MODUS", mode).commit();
		new AlarmReceiver().onReceive(app, new Intent().putExtra("MESSAGE", "Wake up"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0); // as if the ramp had raised it
		return opened;
	}
}
