/*
 * Runs an alarm that the user ends with light, or with a password when emergency stop is enabled.
 * Startup starts a ringtone or generated sound, shows the message and waits for a tap on the scan
 * button to register the light sensor. A reading at or above the threshold saved by
 * ScanLightStrengthForQuitAlarmActivity calls stopAlarm and finishes, handing over to
 * SnoozeActivity when snooze is on. Speech can only start once the text-to-speech engine calls
 * onInit, and the volatile speechFinished flag, set there and by the utterance listener, gates the
 * one-second repeat timer.
 */
package de.ixvavan.lightsonlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.ixvavan.drillclockalarmslite.AlarmHelper;
import de.ixvavan.drillclockalarmslite.PlayAlarm;
import de.ixvavan.drillclockalarmslite.SnoozeActivity;
import de.ixvavan.drillclocklite.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity which is displayed when the lights on alarm  goes off.
 * It checks for a certain light strength level to stop the alarm.
 *
 */
public class LightsOnActivity extends Activity implements SensorEventListener, TextToSpeech.OnInitListener {

	private SensorManager mSensorManager;
	private Sensor mLightSensor;
	private PlayAlarm mPlay;
	private TextView mValueView;
	private TextToSpeech mTextToSpeech;
	private Timer mSpeakOutRepeater;
	private TextView mMessageView;
	private SharedPreferences mPrefs;
	private Button mStartScanButton;
	private Calendar mCalendar;
	private String message = "";
	private float quitLightStrength = 0.0f;
	private boolean isNastyRingtone = false;
	private boolean isSnooze = false;
	private boolean isOneTimeAlarm = true;
	/**
	 * Written from the speech callbacks and read on the Timer thread, so volatile keeps the latest
	 * value visible between threads.
	 */
	private volatile boolean speechFinished = false;
	/**
	 * Uses the full month name in the device locale because the result is spoken aloud, not only
	 * displayed.
	 */
	private SimpleDateFormat mCompleteDate = new SimpleDateFormat("dd.MMMM.yyyy HH:mm", Locale.getDefault());
	private boolean voiceEnabled = false;
	private boolean voiceRepeat = false;
	private boolean dateAndMessage = false;
	private Boolean isEmergencyStopEnabled = false;
	private String emergencyStopPassword = "0";

	protected void onCreate(Bundle savedInstanceState) {

		// These flags are added before super.onCreate so that a firing alarm turns the screen on,
		// shows over the lock screen and keeps the screen lit while it rings.
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lights_on_activity_layout);
		init();
		setListeners();
	}

	

	/**
	 * Inits this activity.
	 */
	private void init() {

		mPlay = new PlayAlarm(this);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		isEmergencyStopEnabled = mPrefs.getBoolean("DRILL_CLOCK_EMERGENCY_STOP_ENABLED", true);
		emergencyStopPassword = mPrefs.getString("DRILL_CLOCK_EMERGENCY_STOP_PASSWORD", "0");
		voiceEnabled = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE", false);
		voiceRepeat = mPrefs.getBoolean("DRILL_CLOCK_REPEAT_VOICE", false);
		dateAndMessage = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE_MESSAGE", false);
		mSpeakOutRepeater = new Timer();
		// Passing this as the init listener means onInit arrives asynchronously later, which is
		// why no speech is started in init.
		mTextToSpeech = new TextToSpeech(this, this);
		isNastyRingtone = mPrefs.getBoolean("DRILL_CLOCK_SET_NASTY_RINGTONE", false);
		isSnooze = mPrefs.getBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", false);
		mMessageView = (TextView) findViewById(R.id.lights_on_message_view);

		Intent i = getIntent();
		if (i != null) {
			message = i.getExtras().getString("ALARM_MESSAGE");
			if (message == null) {
				message = getString(R.string.message_not_available);
			}
		} else {
			message = getString(R.string.message_not_available);
		}
		mMessageView.setText(message);

		// Defaults to true, so a missing extra is treated as a one-time alarm and stopAlarm skips
		// setting alarms again.
		isOneTimeAlarm = i.getBooleanExtra("IS_ONE_TIME_ALARM", true);
		mValueView = (TextView) findViewById(R.id.lights_on_view);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		// Falls back to 5.0 when no value has been saved on the scan screen.
		quitLightStrength = mPrefs.getFloat("DRILL_CLOCK_SCAN_LIGHT_STRENGTH", 5.0f);
		mStartScanButton = (Button) findViewById(R.id.lights_on_scan_light_button);
		
		// stopAlarm checks the same flag, so the matching stop method is called for whichever
		// sound was started here.
		if (isNastyRingtone) {
			mPlay.startRandomGeneratedSound();
		} else {
			mPlay.startAlarmSound();
		}
	}

	/**
	 * Attaches the listeners to the scan button and to the speech synthesis.
	 */
	private void setListeners() {
		
		mStartScanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Readings, and so dismissal by light, begin only after this tap, not when the
				// activity opens.
				mSensorManager.registerListener(LightsOnActivity.this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		});
		
		mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

			@Override
			public void onUtteranceCompleted(String utteranceId) {
				// Fires only for utterances that carry an utterance ID, which speakOut always
				// supplies; this reopens the repeat timer for the next announcement.
				speechFinished = true;
			}
		});
	}
	
	
	/**
	 * Creates and returns a string representation of the
	 * current date using a predefined format.
	 * 
	 * @return the date and time in a string.
	 */
	private String getDateInString() {
		
		Date date = new Date();
		return mCompleteDate.format(date);
	}

	/**
	 * Starts a timed repeating announcement of a message via speech synthesis.
	 */
	private void startRepeatSpeech() {

		// The timer is null after shutDownTextToSpeech, so an onInit that arrives after the alarm
		// stopped schedules nothing.
		if (mSpeakOutRepeater != null) {
			// Runs at once, then every 1000 ms, but speaks only after the previous utterance has
			// finished, so QUEUE_FLUSH never cuts off an announcement in progress.
			mSpeakOutRepeater.schedule(new TimerTask() {

				@Override
				public void run() {
					if (speechFinished) {
						speechFinished = false;
						if (dateAndMessage) {
							// The spoken text is the formatted date, a period, then the message.
							speakOut(getDateInString() + "." + message);
						} else {
							speakOut(message);
						}
					}
				}
			}, 0, 1000);
		}
	}

	/**
	 * Stops the speech synthesis and its repeating announcement.
	 */
	private void shutDownTextToSpeech() {

		// stopAlarm can run several times (explicitly, then in onPause, onStop and onDestroy), and
		// nulling the timer makes later calls skip the cancel.
		if (mSpeakOutRepeater != null) {
			mSpeakOutRepeater.cancel();
			mSpeakOutRepeater = null;
		}
		if (mTextToSpeech != null) {
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
		}
	}

	/**
	 * Starts a speech synthesis.
	 * 
	 * @param s the message to announce.
	 */
	@SuppressWarnings("deprecation")
	private void speakOut(String s) {

		HashMap<String, String> params = new HashMap<String, String>();
		// Every announcement uses the same ID; the completion listener only needs some ID to be
		// called, not to tell the announcements apart.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "5");
		// QUEUE_FLUSH drops anything still queued or being spoken before this text.
		mTextToSpeech.speak(s, TextToSpeech.QUEUE_FLUSH, params);
	}

	/**
	 * Stops the alarm .
	 */
	private void stopAlarm() {

		// Unregistering first stops further readings from calling onSensorChanged again while the
		// alarm ends.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this, mLightSensor);
		}

		if (isNastyRingtone) {
			mPlay.stopGeneratedSound();
		} else {
			mPlay.stopAlarmSound();
		}

		// For alarms that are not one-time, AlarmHelper sets the day alarms again when this alarm
		// is dismissed.
		if (!isOneTimeAlarm) {
			AlarmHelper helper = new AlarmHelper(this);
			helper.setAllDayAlarms();
		}

		shutDownTextToSpeech();
	}

	/**
	 * Returns a dialog object which allows
	 * the user to check for a password by
	 * trying to stop an alarm.
	 * This makes it impossible to quit an alarm
	 * immediately without entering the correct password.
	 * 
	 * @return the dialog object.
	 */
	private Dialog getEmergencyStopDialog() {

		AlertDialog.Builder checkBuilder = new AlertDialog.Builder(this);
		checkBuilder.setTitle(R.string.drill_clock_preferences_enable_emergency_stop_alarm_title);
		checkBuilder.setMessage(R.string.drill_clock_preferences_emergency_stop_dialog_message);
		final EditText codeInputView = new EditText(this);
		checkBuilder.setView(codeInputView);
		// Input is compared as a string, so with password "12" the entry "012" does not match.
		codeInputView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		checkBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String input = codeInputView.getText().toString();
				// A match follows the same order as the light path: stop everything, finish, then
				// start SnoozeActivity with the message if snooze is on.
				if (input.equals(emergencyStopPassword)) {
					stopAlarm();
					finish();
					if (isSnooze) {
						Intent snooze = new Intent(LightsOnActivity.this, SnoozeActivity.class);
						snooze.putExtra("ALARM_MESSAGE", message);
						startActivity(snooze);
					}
				} else {
					// A wrong entry leaves the alarm ringing; pressing back opens a fresh dialog
					// for another try.
					Toast.makeText(LightsOnActivity.this, R.string.password_wrong_message, Toast.LENGTH_LONG).show();
					
				}
			}
		});

		checkBuilder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		return checkBuilder.create();

	}
	
	
	/* SENSOR METHODS */
	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For a light sensor, the first value is the ambient light level in lux.
		float lightStrength = event.values[0];
		// Shows threshold then current reading, for example "5.0/3.2".
		mValueView.setText("" + quitLightStrength + "/" + lightStrength);
		// The comparison is inclusive: with threshold 5.0, a reading of 4.9 keeps ringing and 5.0
		// stops the alarm; a saved threshold of 0.0 lets any reading stop it.
		if (lightStrength >= quitLightStrength) {
			if (isSnooze) {
				stopAlarm();
				finish();
				Intent snooze = new Intent(this, SnoozeActivity.class);
				snooze.putExtra("ALARM_MESSAGE", message);
				startActivity(snooze);
			} else {
				stopAlarm();
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {

		// super.onBackPressed is never called, so back never closes the alarm; without emergency
		// stop it does nothing.
		if (isEmergencyStopEnabled) {
			Dialog emergencyStopDialog = getEmergencyStopDialog();
			emergencyStopDialog.show();
		}
	}

	@Override
	protected void onPause() {

		// Only a finishing activity stops the alarm, so pausing for another window leaves it
		// ringing.
		if (isFinishing()) {
			stopAlarm();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {

		if (isFinishing()) {
			stopAlarm();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Called without a finishing check so the sound, sensor and speech also stop if the system
		// destroys the activity.
		stopAlarm();
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {
			int result = mTextToSpeech.setLanguage(Locale.getDefault());
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(this, getString(R.string.language_not_available), Toast.LENGTH_LONG).show();
				// The UK voice then speaks instead.
				mTextToSpeech.setLanguage(Locale.UK);
			}
			// Set before the first timer tick so the repeat task speaks immediately instead of
			// waiting for a completion callback.
			speechFinished = true;
			// With voice disabled the engine is initialised but never speaks.
			if (voiceEnabled) {
				if (voiceRepeat) {
					startRepeatSpeech();
				} else {
					if (dateAndMessage) {
						speakOut(getDateInString() + "." + message);
					} else {
						speakOut(message);
					}
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.language_not_init), Toast.LENGTH_LONG).show();
		}
	}

}
