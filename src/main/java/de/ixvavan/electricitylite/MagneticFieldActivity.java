/*
 * Alarm screen that keeps ringing until, after a button press, the magnetometer reads a strong
 * enough field on the z-axis. onCreate sets lock-screen window flags, reads intent extras and
 * preferences in init(), wires the listeners and then starts either the normal or the generated
 * sound. Sensor events, the emergency-stop dialog on Back and the finishing lifecycle callbacks
 * all end in stopAlarm(). stopAlarm() unregisters the sensor, stops the sound, re-arms repeating
 * alarms and shuts down speech. Speech starts from the asynchronous onInit callback and can repeat
 * through a one-second timer gated by speechFinished.
 */
package de.ixvavan.electricitylite;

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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MagneticFieldActivity extends Activity implements SensorEventListener, TextToSpeech.OnInitListener {
	// views
	private TextView mMagneticStrengthView;
	private TextView mMessageView;
	private Button mStartMeasureButton;
	// Sensor referenzes
	private SensorManager mSensorManager;
	private Sensor mSensor;

	// player
	private PlayAlarm mPlay;

	private String message = "";
	private boolean isSnooze = false;
	private boolean isNastyRingtone = false;
	// timestamp of the first sensor event; measuring starts measureNanosUntilStart
	// nano-seconds after it.
	private long firstTimeStampNanos = 0; 
	/**
	 * The L suffix keeps the product in long arithmetic: 5 * 1000 * 1000000 = 5,000,000,000
	 * exceeds the int maximum of 2,147,483,647.
	 */
	private long measureNanosUntilStart = (5L * 1000 * 1000000); // 5 Seconds
	/**
	 * Works as a flag: only zero is tested, so the first event's timestamp is stored once and
	 * never replaced.
	 */
	private int firstTimeStampNanoCount = 0;

	/**
	 * Repeating alarms are re-armed in stopAlarm() only when the intent marks this as not a
	 * one-time alarm.
	 */
	private boolean isOneTimeAlarm = true;

	// preferences
	private SharedPreferences mPrefs;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window settings
		Window win = getWindow();
		// Added before super.onCreate and setContentView so the screen turns on and shows over the
		// lock screen when the alarm fires.
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		super.onCreate(savedInstanceState);
		setContentView(R.layout.magnetic_field_activity_layout);

		// Must run first: init() creates the button, the speech engine and mPlay used by
		// setListeners() and the sound calls, and it reads isNastyRingtone.
		init();
		setListeners();
		if (!isNastyRingtone) {
			mPlay.startAlarmSound();
		} else {
			mPlay.startRandomGeneratedSound();
		}

	}

	private void init() {
		mMessageView = (TextView)findViewById(R.id.magnetic_field_message_view);
		Intent intent = getIntent();
		if(intent != null) {
			message = intent.getExtras().getString("ALARM_MESSAGE"); 
			// A missing ALARM_MESSAGE extra falls back to the not-available string resource.
			if(message == null) message = getString(R.string.message_not_available);
		} else {
			message = getString(R.string.message_not_available);
		}
		mMessageView.setText(message);
		
		isOneTimeAlarm = intent.getBooleanExtra("IS_ONE_TIME_ALARM", true);
		
		// set some preferences
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		isEmergencyStopEnabled = mPrefs.getBoolean("DRILL_CLOCK_EMERGENCY_STOP_ENABLED", true);
		// Read as text and compared as a string against the dialog input.
		emergencyStopPassword = mPrefs.getString("DRILL_CLOCK_EMERGENCY_STOP_PASSWORD", "0");
		
		// voice
		voiceEnabled = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE", false);
		voiceRepeat = mPrefs.getBoolean("DRILL_CLOCK_REPEAT_VOICE", false);
		dateAndMessage = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE_MESSAGE", false);
		mSpeakOutRepeater = new Timer();
		// Passes this activity as listener, so onInit is called later and speech cannot start
		// here.
		mTextToSpeech = new TextToSpeech(this, this);

		isSnooze = mPrefs.getBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", false);
		isNastyRingtone = mPrefs.getBoolean("DRILL_CLOCK_SET_NASTY_RINGTONE", false);
		// setup UI
		mMagneticStrengthView = (TextView) findViewById(R.id.magnetic_field_view);

		mStartMeasureButton = (Button) findViewById(R.id.magnetic_field_start_detection_button);


		// get SensorManager
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// get Magnetic Field sensor
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		mPlay = new PlayAlarm(this);
	}

	private void setListeners() {
		mStartMeasureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Events start flowing only after this click, so the five-second settle time
				// counts from the first event after it.
				mSensorManager.registerListener(MagneticFieldActivity.this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		});
		
		// speech
		mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
			
			@Override
			public void onUtteranceCompleted(String utteranceId) {
				// Lets the repeater's next tick speak again.
				speechFinished = true;
			}
		});
	}
	
	// speech
	private TextToSpeech mTextToSpeech;
	private Timer mSpeakOutRepeater;
	/**
	 * Volatile because the Timer thread reads it while other callbacks write it.
	 */
	private volatile boolean speechFinished = false;	
	/**
	 * Day, full month name, year and 24-hour time, formatted in the device's default locale.
	 */
	private SimpleDateFormat mCompleteDate = new SimpleDateFormat("dd.MMMM.yyyy HH:mm", Locale.getDefault());
	// some preferences
	private boolean voiceEnabled = false;
	private boolean voiceRepeat = false;
	private boolean dateAndMessage = false;
	
		private String getDateInString() {
			Date date = new Date();
			return mCompleteDate.format(date);
		}
		
		private void startRepeatSpeech() {
			if(mSpeakOutRepeater != null) {
				// Delay 0 and period 1000 ms: each second the task checks the flag and speaks only
				// once the previous utterance has completed, so repeats never overlap.
				mSpeakOutRepeater.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if(speechFinished) {
							speechFinished = false;
							if(dateAndMessage) {
								speakOut(getDateInString()+"."+message);
							} else {
								speakOut(message);
							}
						}
					}
				}, 0, 1000);
			}
		}

		private void shutDownTextToSpeech() {
			if(mSpeakOutRepeater != null) {
				// Nulled after cancel because scheduling on a cancelled Timer throws
				// IllegalStateException.
				mSpeakOutRepeater.cancel();
				mSpeakOutRepeater = null;
			}
			if(mTextToSpeech != null) {
				mTextToSpeech.stop();
				mTextToSpeech.shutdown();
			}
		}
		private void speakOut(String text) {
			HashMap<String, String> params = new HashMap<String, String>();
			// Without an utterance id the completion listener is not called, and the repeater
			// would speak only once.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "5");
			// 0 will flush old entries
			mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
		}
		
		private void stopAlarm() {
			// Unregistered first so no further readings reach onSensorChanged.
			mSensorManager.unregisterListener(this);
			if (!isNastyRingtone) {
				mPlay.stopAlarmSound();
			} else {
				mPlay.stopGeneratedSound();
			}
			// reset Alarms
			if(!isOneTimeAlarm) {
				// Schedules the day alarms again so a repeating alarm fires next time.
				AlarmHelper helper = new AlarmHelper(this);
				helper.setAllDayAlarms();
			}
			
			shutDownTextToSpeech();
		}
			private Boolean isEmergencyStopEnabled = false;
		private String emergencyStopPassword = "0";
		private Dialog getEmergencyStopDialog() {
			AlertDialog.Builder emergencyStopBuilder = new AlertDialog.Builder(this);
			
			emergencyStopBuilder.setTitle(R.string.drill_clock_preferences_enable_emergency_stop_alarm_title);
			emergencyStopBuilder.setMessage(R.string.drill_clock_preferences_emergency_stop_dialog_message);
			final EditText codeInputView = new EditText(this);
			emergencyStopBuilder.setView(codeInputView);
			// Brings up a numeric keypad for the code.
			codeInputView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			emergencyStopBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String input = codeInputView.getText().toString();
					// Exact text match; any other input only shows a toast and the alarm keeps
					// ringing.
					if(input.equals(emergencyStopPassword)) {
						stopAlarm();
						// Snooze starts only after the alarm is stopped and this screen is
						// finishing.
						finish();
						if(isSnooze) {
							Intent snoozeIntent = new Intent(MagneticFieldActivity.this, SnoozeActivity.class);
							snoozeIntent.putExtra("ALARM_MESSAGE", message);
							startActivity(snoozeIntent);
						}
					} else {
						Toast.makeText(MagneticFieldActivity.this, R.string.password_wrong_message, Toast.LENGTH_LONG).show();
					}
				}
			});
			emergencyStopBuilder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			return emergencyStopBuilder.create();
		
		}


		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			// values[2] is the z-axis field in microtesla.
			float zAxisValue = event.values[2];

			if(firstTimeStampNanoCount == 0) {
				firstTimeStampNanos = event.timestamp;
				firstTimeStampNanoCount++;
			} 
				


			// Timestamps are in nanoseconds: with a first event at 10,000,000,000, readings count
			// only once ts exceeds 15,000,000,000.
			long ts = event.timestamp;
			// wait until phone has been settled down after pushing the start measure button, or alarm
			if(ts > (firstTimeStampNanos + measureNanosUntilStart)) {
				mMagneticStrengthView.setText(" z:"+zAxisValue);
				// Taking the magnitude lets either pole of a magnet work: -160 becomes 160 and
				// passes the 150 threshold, while 149.9 does not.
				if(zAxisValue < 0) {
					zAxisValue = zAxisValue * (-1);
				}
				if(zAxisValue >= 150) {
					// Snooze on: the alarm stops and the snooze screen opens with the same
					// message; otherwise the alarm just ends.
					if(isSnooze) {
						stopAlarm();
						finish();
						Intent startSnooze = new Intent(this,SnoozeActivity.class);
						startSnooze.putExtra("ALARM_MESSAGE", message);
						startActivity(startSnooze);
					} else {
						stopAlarm();
						finish();
					}
				}
			}

		}

		@Override
		protected void onDestroy() {
			// Stops when finishing, and when rebuilt for a configuration change, since the new
			// screen rings again.
			if(isFinishing() || isChangingConfigurations()) stopAlarm();
			super.onDestroy();
		}

		@Override
		protected void onPause() {
			// Only a finishing activity stops the alarm, so the sound keeps playing while the
			// screen is merely covered.
			if(isFinishing()) stopAlarm();
			super.onPause();
		}

		@Override
		protected void onStop() {
			if(isFinishing()) stopAlarm();
			super.onStop();
		}


		@Override
		public void onBackPressed() {
			// Back never calls super, so when emergency stop is disabled Back does nothing and the
			// alarm stays up.
			if(isEmergencyStopEnabled) {
				Dialog emergencyStopDialog = getEmergencyStopDialog();
				emergencyStopDialog.show();
			}
			
		}
		@Override
		public void onInit(int status) {
			// On failure there is only a toast; speechFinished stays false and no speech or
			// repeater starts.
			if (status == TextToSpeech.SUCCESS) {
				// set locale to default
				int result = mTextToSpeech.setLanguage(Locale.getDefault());

				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Toast.makeText(this, getString(R.string.language_not_available),
							Toast.LENGTH_LONG).show();
					// The UK voice then speaks, and the repeater too.
					mTextToSpeech.setLanguage(Locale.UK);
				}
				// Set before the repeater starts so its first tick, at delay 0, speaks at once.
				speechFinished = true;
				if(voiceEnabled) {
					if(voiceRepeat) {
						startRepeatSpeech();
					} else {
						// Date and message are joined with a period, the same as in the repeater.
						if(dateAndMessage) {
							speakOut(getDateInString()+"."+message);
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
