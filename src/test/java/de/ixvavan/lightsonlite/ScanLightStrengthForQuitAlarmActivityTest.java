/*
 * Checks the screen that measures light to set the threshold the lights-on alarm uses. After Start
 * it shows the current reading and the highest reading so far, Reset begins a new maximum, and
 * Save writes that maximum to DRILL_CLOCK_SCAN_LIGHT_STRENGTH. Each test gets a fresh activity
 * with a light sensor registered before the activity is created.
 */
package de.ixvavan.lightsonlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.ixvavan.drillclocklite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ScanLightStrengthForQuitAlarmActivityTest {

	private SensorManager sensorManager;
	private Sensor light;
	private ScanLightStrengthForQuitAlarmActivity activity;

	@Before
	public void setUp() {
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		// The sensor is added before the activity is set up, so it already exists when the
		// activity starts.
		shadowOf(sensorManager).addSensor(light);
		activity = Robolectric.setupActivity(ScanLightStrengthForQuitAlarmActivity.class);
	}

	private void read(float value) {
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {value}).setTimestamp(1).build());
	}

	private void assertShown(String current, String max) {
		assertEquals(activity.getString(R.string.scan_light_scan_view_current_value_text) + current,
				((TextView) activity.findViewById(R.id.scan_light_current_strength_view)).getText().toString());
		assertEquals(activity.getString(R.string.scan_light_scan_view_max_value_text) + max,
				((TextView) activity.findViewById(R.id.scan_light_max_strength_view)).getText().toString());
	}

	@Test
	public void afterStartReadingsShowCurrentAndMaximum() {
		read(50f);
		// Before Start, both labels show only their fixed prefix text with no value.
		assertShown("", "");
		activity.findViewById(R.id.scan_light_strength_start_button).performClick();
		read(10f);
		assertShown("10.0", "10.0");
		read(30f);
		assertShown("30.0", "30.0");
		// A lower reading updates the current value but keeps the maximum at 30.
		read(20f);
		assertShown("20.0", "30.0");
	}

	@Test
	public void resetStartsOverAndSaveStoresTheMaximum() {
		activity.findViewById(R.id.scan_light_strength_start_button).performClick();
		read(30f);
		// After Reset the earlier 30 no longer counts, so the next reading of 5 becomes both the
		// current value and the maximum.
		activity.findViewById(R.id.scan_light_strength_reset_button).performClick();
		read(5f);
		assertShown("5.0", "5.0");
		read(3f);
		assertShown("3.0", "5.0");
		activity.findViewById(R.id.scan_light_strength_save_button).performClick();
		// The saved value is the maximum since the reset, 5, not the last reading of 3 or the
		// earlier 30.
		assertEquals(5f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("DRILL_CLOCK_SCAN_LIGHT_STRENGTH", -1f), 0f);
	}
}
