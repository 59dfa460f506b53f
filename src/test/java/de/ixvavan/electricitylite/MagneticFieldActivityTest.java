/*
 * Checks that the magnetic field alarm screen stops the alarm only after detection is started and
 * a strong enough field reading arrives after a waiting time. Readings are fed through the shadow
 * sensor manager with nanosecond timestamps, and the alarm screen is opened through AlarmScreens.
 */
package de.ixvavan.electricitylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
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
public class MagneticFieldActivityTest {

	/**
	 * One second in nanoseconds, the unit of sensor event timestamps.
	 */
	private static final long SECOND = 1000000000L;
	private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	private final Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

	private void field(float z, long timestamp) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet)
				.setValues(new float[] {0, 0, z}).setTimestamp(timestamp).build());
	}

	@Test
	public void fieldOfAtLeast150AfterTheFirstFiveSecondsStopsTheAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(sensors).addSensor(magnet);
		MagneticFieldActivity activity = AlarmScreens.open(6, MagneticFieldActivity.class);
		field(500, SECOND); // before Start
		activity.findViewById(R.id.magnetic_field_start_detection_button).performClick();
		// The first reading after Start comes at 100 s. The reading at exactly 105 s, five seconds
		// later, does not stop the alarm even though its magnitude is 500.
		field(500, 100 * SECOND);
		field(-500, 105 * SECOND);
		assertFalse(activity.isFinishing());

		// Just past the five seconds, -149.9 is shown as the z reading but stays below the limit,
		// and the music volume remains 9.
		field(-149.9f, 105 * SECOND + 1);
		assertEquals(" z:-149.9", ((TextView) activity.findViewById(R.id.magnetic_field_view)).getText().toString());
		assertFalse(activity.isFinishing());
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// -150 reaches the limit by magnitude, so the screen finishes and the volume drops to 3.
		field(-150, 105 * SECOND + 2);
		assertTrue(activity.isFinishing());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
