/*
 * Lets the user measure the light level that will later dismiss a lights-on alarm. The start
 * button registers for light readings; each reading is shown and may raise a running maximum,
 * reset sets that maximum to zero, and save stores it under DRILL_CLOCK_SCAN_LIGHT_STRENGTH, the
 * key LightsOnActivity reads as its threshold. The sensor is unregistered in onPause, onStop and
 * onDestroy, so after returning to the screen the user must press start again.
 */
package de.ixvavan.lightsonlite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.ixvavan.drillclocklite.R;

/**
 * Helper activity to allow the user to measure the light strength level.
 * @see LightsOnActivity
 *
 */
public class ScanLightStrengthForQuitAlarmActivity extends Activity implements SensorEventListener{
	
	private SensorManager mSensorManager;
	private Sensor mLightSensor;
	private TextView mCurrentStrengthView, mMaxStrengthView;
	private Button mStartScanButton, mResetValueButton, mSaveValueButton;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	
	/**
	 * Starts at zero, so saving before any reading stores 0.0.
	 */
	private float maximumDetectedValue = 0.0f;
	private String currentValueString = "";
	private String maxValueString = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		

		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_light_strength_for_quit_alarm_activity_layout);
		init();
		setListeners();
	}
	
	/**
	 * Inits this activity.
	 */
	private void init() {
		
		mCurrentStrengthView = (TextView) findViewById(R.id.scan_light_current_strength_view);
		mMaxStrengthView = (TextView) findViewById(R.id.scan_light_max_strength_view);
		mStartScanButton = (Button) findViewById(R.id.scan_light_strength_start_button);
		mResetValueButton = (Button) findViewById(R.id.scan_light_strength_reset_button);
		mSaveValueButton = (Button) findViewById(R.id.scan_light_strength_save_button);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor is kept for the activity's lifetime and reused by each save.
		mEditor = mPrefs.edit();
		currentValueString = getString(R.string.scan_light_scan_view_current_value_text);
		maxValueString = getString(R.string.scan_light_scan_view_max_value_text);
		
	}
	
	/**
	 * Attaches listeners to buttons.
	 */
	private void setListeners() {
		
		mStartScanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSensorManager.registerListener(ScanLightStrengthForQuitAlarmActivity.this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		});
		
		mResetValueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The max view is not updated here; it shows the new maximum only after the next
				// reading.
				maximumDetectedValue = 0.0f;
			}
		});
		
		mSaveValueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveValue();
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		return;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float lightStrength = event.values[0];
		mCurrentStrengthView.setText(currentValueString + Float.toString(lightStrength));
		
		// Readings 12, 40 and 25 lux leave the maximum at 40, which is what Save stores.
		if (lightStrength > maximumDetectedValue) {
			maximumDetectedValue = lightStrength;
		}
		// Shown after this reading is applied, so it is the value that Save stores.
		mMaxStrengthView.setText(maxValueString + maximumDetectedValue);
	}
	
	
	/**
	 * Saves the maximum detected light strength 
	 * which is used for quiting an alarm by the user.
	 */
	private void saveValue() {
		
		mEditor.putFloat("DRILL_CLOCK_SCAN_LIGHT_STRENGTH", maximumDetectedValue);
		// commit writes synchronously, so the next alarm that reads the preference sees this
		// value.
		mEditor.commit();
		
	}
	
	private void stopScan(){
		
		// Called from all three teardown callbacks, so scanning never continues once the activity
		// is paused.
		mSensorManager.unregisterListener(this, mLightSensor);
		
	}
	
	@Override
	protected void onDestroy() {
		
		stopScan();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		
		stopScan();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		
		stopScan();
		super.onStop();
	}

}
