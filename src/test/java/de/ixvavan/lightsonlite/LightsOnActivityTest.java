/*
 * Checks that the lights-on alarm screen compares light sensor readings with the threshold saved
 * under DRILL_CLOCK_SCAN_LIGHT_STRENGTH and stops the alarm once a reading reaches that threshold.
 * Readings count only after the scan button is pressed, and the alarm screen is opened through
 * AlarmScreens.
 */
package de.ixvavan.lightsonlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.ixvavan.drillclockalarmslite.AlarmScreens;
import de.ixvavan.drillclocklite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LightsOnActivityTest {

	private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	private final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);

	private void shine(float lux) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {lux}).setTimestamp(1).build());
	}

	@Test
	public void lightAtTheSavedThresholdAfterStartStopsTheAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(sensors).addSensor(light);
		// The threshold is stored before the screen opens, so the screen has it from the start.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("DRILL_CLOCK_SCAN_LIGHT_STRENGTH", 20f).commit();
		LightsOnActivity activity = AlarmScreens.open(5, LightsOnActivity.class);
		assertEquals("Wake up", ((TextView) activity.findViewById(R.id.lights_on_message_view)).getText().toString());
		// Bright light before Start is ignored, even though it is far above the threshold.
		shine(100f); // before Start
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.lights_on_scan_light_button).performClick();
		shine(19.5f);
		// The text shows the saved threshold, a slash, then the current reading. 19.5 is below 20,
		// so the alarm keeps ringing at volume 9.
		assertEquals("20.0/19.5", ((TextView) activity.findViewById(R.id.lights_on_view)).getText().toString());
		assertFalse(activity.isFinishing());
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// A reading equal to the threshold is enough, so the screen finishes and the volume drops
		// to 3.
		shine(20f);
		assertTrue(activity.isFinishing());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
