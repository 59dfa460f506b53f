/*
 * Shows the alarm message over the lock screen and keeps the alarm running until it is stopped.
 * onCreate reads the intent and preferences, then starts either the regular or a generated sound
 * through PlayAlarm, and optionally a flashlight strobe driven by a one-second Timer. Once onInit
 * reports the engine ready, text-to-speech reads the message, optionally prefixed by the current
 * date, once or repeatedly. A proximity reading of 0 stops the alarm just as the stop button does.
 * stopAlarm and stopAlarmOnFinish undo all of this and schedule the following alarms for a
 * repeating alarm, and stopAlarm may also open the snooze screen.
 */
package de.ixvavan.drillclockalarmslite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.ixvavan.drillclocklite.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Activity shows the alarm message while the alarm sound is playing
 */
public class DefaultAlarmReceiverActivity extends Activity implements TextToSpeech.OnInitListener, SensorEventListener {

	private TextView mMessageView;
	private Button mStopButton;
	private String message = "";
	private PlayAlarm playAlarm;
	/**
	 * Defaults to true when the intent carries no IS_ONE_TIME_ALARM extra. A false value makes
	 * teardown call AlarmHelper.setAllDayAlarms.
	 */
	private boolean isOneTimeAlarm = true;
	private SensorManager mSensorManager;
	private Sensor mProximitySensor;
	private Timer mFlashLightStrobeTimer;
	/**
	 * Both timers run their tasks on background threads. Teardown cancels them and sets them to
	 * null, and the null checks elsewhere depend on that.
	 */
	private Timer mSpeakOutRepeater;
	private boolean isSnooze = false;
	private boolean isNastyRingtone = false;
	private boolean flashLightOn = false;
	private boolean isFlashLightEnabled = false;
	private boolean isFlashLightAvailable = false;
	/**
	 * volatile because the TTS completion callback and the repeat timer write and read it off the
	 * UI thread. A true value means no utterance is in progress.
	 */
	private volatile boolean speechFinished = false;
	/**
	 * Formats the time as day, month name, year, hour and minute in the device locale; it is
	 * spoken before the message when date output is enabled.
	 */
	private SimpleDateFormat mCompleteDate = new SimpleDateFormat("dd.MMMM.yyyy HH:mm", Locale.getDefault());
	private boolean voiceEnabled = false;
	private boolean voiceRepeat = false;
	private boolean dateAndMessage = false;
	private boolean isProximityEnabled = false;

	private SharedPreferences mPrefs;

	private TextToSpeech mTextToSpeech;

	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();
		// These flags let the alarm show over the lock screen, dismiss a non-secure keyguard, wake
		// the display and keep it on while the alarm rings.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		super.onCreate(savedInstanceState);
		// Set Contentview
		setContentView(R.layout.default_alarm_receiver_activity);
		Intent intent = getIntent();
		message = intent.getExtras().getString("ALARM_MESSAGE");
		if (message == null) {
			message = getString(R.string.message_not_available);
		}
		isOneTimeAlarm = intent.getBooleanExtra("IS_ONE_TIME_ALARM", true);
		init();
		setListeners();
		// The same flag decides later which stop call runs, so its value at start must match the
		// sound that was started.
		isNastyRingtone = mPrefs.getBoolean("DRILL_CLOCK_SET_NASTY_RINGTONE", false);
		if (!isNastyRingtone) {
			playAlarm.startAlarmSound();
		} else if (isNastyRingtone) {
			playAlarm.startRandomGeneratedSound();
		}

		isFlashLightEnabled = mPrefs.getBoolean("DRILL_CLOCK_FLASHLIGHT_ON_OFF", false);
		// The strobe starts only when the device reports a camera flash and the preference is on.
		// The same two conditions gate stopFlashlight during teardown.
		isFlashLightAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		if (isFlashLightAvailable && isFlashLightEnabled) {
			startFlashLightStrobe();
		}

	}

	/**
	 * initialize some variables here
	 */
	private void init() {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		playAlarm = new PlayAlarm(this);

		voiceEnabled = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE", false);
		voiceRepeat = mPrefs.getBoolean("DRILL_CLOCK_REPEAT_VOICE", false);
		dateAndMessage = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE_MESSAGE", false);

		mStopButton = (Button) findViewById(R.id.default_alarm_receiver_activity_stop_button);
		mMessageView = (TextView) findViewById(R.id.default_alarm_receiver_activity_message_view);
		mMessageView.setText(message);
		isSnooze = mPrefs.getBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", false);
		mSpeakOutRepeater = new Timer();
		// The engine starts asynchronously, so speech can begin only in onInit.
		mTextToSpeech = new TextToSpeech(this, this);
		isProximityEnabled = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_PROXIMITY", false);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// getDefaultSensor returns null when there is no proximity sensor, and setListeners checks
		// for that before registering.
		mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

	}

	/**
	 * setting some Listeners here
	 */
	private void setListeners() {
		// Both branches call stopAlarm, which itself chooses which sound to stop.
		mStopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isNastyRingtone) {
					stopAlarm();
				} else if (isNastyRingtone) {
					stopAlarm();
				}

			}
		});
		// Runs on a TTS thread when an utterance that has an ID finishes. The repeat timer waits
		// for this flag before it speaks again.
		mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

			@Override
			public void onUtteranceCompleted(String utteranceId) {
				speechFinished = true;
			}
		});

		if (isProximityEnabled && mProximitySensor != null)
			mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

	}

	private void startFlashLightStrobe() {
		// Ticks at once and then every 1000 ms, toggling the torch, so it is lit for one second
		// and dark for the next. Each on-tick opens the camera and each off-tick releases it.
		mFlashLightStrobeTimer = new Timer();
		mFlashLightStrobeTimer.schedule((new TimerTask() {
			@Override
			public void run() {
				if (flashLightOn)
					stopFlashlight();
				else
					startFlashlight();
			}
		}), 0, 1000L);
	}

	/**
	 * synchronized with stopFlashlight, so the timer thread and the UI-thread teardown never open
	 * and release the camera at the same time.
	 */
	private synchronized void startFlashlight() {
		// A tick that was already under way when the alarm stopped opens no camera.
		if (mFlashLightStrobeTimer == null)
			return;
		mCamera = Camera.open();
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		mCamera.setParameters(parameters);
		mCamera.startPreview();
		flashLightOn = true;
	}

	private synchronized void stopFlashlight() {
		// Does nothing when no camera is open, so teardown can call it whether or not the torch is
		// lit.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			flashLightOn = false;
		}
	}

	private String getDateInString() {
		Date date = new Date();
		return mCompleteDate.format(date);

	}

	private void startRepeatSpeech() {
		// This is null once teardown has cancelled the timer, and scheduling on a cancelled Timer
		// would throw.
		if (mSpeakOutRepeater != null) {
			mSpeakOutRepeater.schedule((new TimerTask() {

				@Override
				public void run() {
					// Checked every second, and a new utterance starts only after the previous one
					// has completed. The gap between repeats is therefore the length of the speech
					// plus up to one second.
					if (speechFinished) {
						// Cleared before speaking, so a completion that arrives at once sets it again.
						speechFinished = false;
						if (dateAndMessage) {
							speakOut(getDateInString() + "." + message);
						} else {
							speakOut(message);
						}
					}

				}
			}), 0, 1000L);
		}
	}

	private void stopAlarm() {
		if (!isNastyRingtone) {
			playAlarm.stopAlarmSound();
		} else if (isNastyRingtone) {
			playAlarm.stopGeneratedSound();
		}

		/*
		 * in case of a repeating alarm we have to add the next alarm
		 */
		if (!isOneTimeAlarm) {
			AlarmHelper helper = new AlarmHelper(this);
			helper.setAllDayAlarms();
		}
		// The timer is cancelled and set to null before the torch is switched off. A tick that is
		// waiting on the lock then sees null in startFlashlight and opens no camera afterwards.
		if (mFlashLightStrobeTimer != null) {
			mFlashLightStrobeTimer.cancel();
			mFlashLightStrobeTimer = null;
		}
		if (isFlashLightAvailable && isFlashLightEnabled) {
			stopFlashlight();
		}
		// finish only marks the activity as finishing, so the rest of this method still runs.
		// SnoozeActivity receives the same message.
		if (isSnooze) {
			finish();
			Intent snoozeIntent = new Intent(this, SnoozeActivity.class);
			snoozeIntent.putExtra("ALARM_MESSAGE", message);
			startActivity(snoozeIntent);
		} else {
			finish();
		}
		if (mSpeakOutRepeater != null) {
			mSpeakOutRepeater.cancel();
			mSpeakOutRepeater = null;
		}
		// TTS and the sensor listener are released here as well. After finish, onPause, onStop and
		// onDestroy run stopAlarmOnFinish, where the null checks on the timers and the camera skip
		// whatever is already released.
		shutDownTextToSpeech();
		mSensorManager.unregisterListener(this);

	}

	/*
	 * simplified onStop method, for onPause, onStop and onDestroy
	 */
	private void stopAlarmOnFinish() {
		if (!isNastyRingtone) {
			playAlarm.stopAlarmSound();
		} else if (isNastyRingtone) {
			playAlarm.stopGeneratedSound();
		}

		/*
		 * in case of a repeating alarm we have to add the next alarm
		 */
		if (!isOneTimeAlarm) {
			AlarmHelper helper = new AlarmHelper(this);
			helper.setAllDayAlarms();
		}
		if (mFlashLightStrobeTimer != null) {
			mFlashLightStrobeTimer.cancel();
			mFlashLightStrobeTimer = null;
		}
		if (isFlashLightAvailable && isFlashLightEnabled) {
			stopFlashlight();
		}
		if (mSpeakOutRepeater != null) {
			mSpeakOutRepeater.cancel();
			mSpeakOutRepeater = null;
		}
		shutDownTextToSpeech();
		mSensorManager.unregisterListener(this);
	}

	private void shutDownTextToSpeech() {
		if (mTextToSpeech != null) {
			// stop cuts off any utterance in progress before shutdown releases the engine.
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
		}

	}

	@SuppressWarnings("deprecation")
	private void speakOut(String message) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The completion listener is called only for utterances that have an ID. QUEUE_FLUSH drops
		// anything still queued, so each call replaces the previous speech.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "5");
		mTextToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, params);
	}

	@Override
	protected void onDestroy() {
		stopAlarmOnFinish();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Teardown runs here only when the activity is going away. A pause while the activity is
		// not finishing leaves the alarm running.
		if (isFinishing()) {
			stopAlarmOnFinish();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (isFinishing()) {
			stopAlarmOnFinish();
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Dont do something here at all
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = mTextToSpeech.setLanguage(Locale.getDefault());

			// When the device locale has no voice data or is not supported, the user is told and
			// UK English is used instead.
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(this, getString(R.string.language_not_available), Toast.LENGTH_LONG).show();
				mTextToSpeech.setLanguage(Locale.UK);
			}
			// Marking speech as finished lets the first repeat tick speak at once.
			speechFinished = true;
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

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// Only a reading of exactly 0 stops the alarm; any other distance is ignored.
			if (event.values[0] == 0) {
				stopAlarm();
			}
		}

	}

}
