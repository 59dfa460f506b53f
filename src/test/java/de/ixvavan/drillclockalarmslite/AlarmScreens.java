/*
 * Shared by the alarm screen tests. ring and open reach a mode's screen through AlarmReceiver, and
 * repeater with assertCancelled checks that the screen's speech timer was stopped.
 */
package de.ixvavan.drillclockalarmslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: rings an alarm in one wake-up mode and opens the screen that it starts. */
public final class AlarmScreens {

	/**
	 * Only static helpers, so the class is never instantiated.
	 */
	private AlarmScreens() {
	}

	/**
	 * Sets OPTION_MODUS, lets AlarmReceiver ring with the message "Wake up", checks that it starts
	 * the given screen and opens it. The music volume is 3 before the screen starts and 9 after it,
	 * so a stop can be seen to put it back to 3.
	 */
	public static <T extends Activity> T open(int mode, Class<T> screen) {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		T opened = ring(mode, screen).get();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0); // as if the ramp had raised it
		return opened;
	}

	/** As open, without the volumes, and hands back the screen's controller. */
	public static <T extends Activity> ActivityController<T> ring(int mode, Class<T> screen) {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("OPTION_MODUS", mode).commit();
		// Only MESSAGE is set, so the other extras take whatever defaults AlarmReceiver uses.
		new AlarmReceiver().onReceive(app, new Intent().putExtra("MESSAGE", "Wake up"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs the screen through create, start and resume before it is handed back.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The speech repeater (field mSpeakOutRepeater) of a screen or ball, to check after a stop. */
	public static Timer repeater(Object owner) throws Exception {
		// getDeclaredField looks only at the owner's own class, so the field must be declared
		// there and not inherited; otherwise it throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField("mSpeakOutRepeater");
		f.setAccessible(true);
		return (Timer) f.get(owner);
	}

	/** Fails unless the timer is cancelled: a cancelled timer refuses new tasks. */
	public static void assertCancelled(Timer timer) {
		try {
			// The 60-second delay keeps the empty task from running if the timer is still live.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			fail("the speech repeater still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
