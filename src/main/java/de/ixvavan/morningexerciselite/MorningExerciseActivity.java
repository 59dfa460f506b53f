/*
 * Rings the alarm and counts push-ups until the level is reached. init reads the intent and
 * preferences, creates the sound player and starts text to speech, which reports ready in onInit;
 * the chosen sound starts at the end of onCreate. Each tap on the count view speaks a random drill
 * line. Reaching the count stops the sound, sets repeating alarms again, shuts speech down and
 * finishes, opening the snooze screen first if snooze is on. The emergency stop dialog ends the
 * alarm the same way once the right code is typed.
 */
package de.ixvavan.morningexerciselite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gym mode: the alarm rings until enough push-ups are done. Each push-up is one touch of the big
 * square (with the nose), and a drill sergeant line is spoken for it.
 */
public class MorningExerciseActivity extends Activity implements TextToSpeech.OnInitListener {

	private SharedPreferences mPrefs;
	private TextView mCountView;
	private PlayAlarm play;
	private Random mRandom;
	private String[] mDrillTexts;
	/**
	 * Push-ups needed, set in init from the stored level.
	 */
	private int exerciseCount = 1;
	private int doneCount = 0;
	private boolean isNastyRingtone = false;
	private boolean isSnooze = false;
	private String message = "";
	private boolean isOneTimeAlarm = true;
	private TextToSpeech mTextToSpeech;
	/**
	 * Written by the speech callback and read on the repeater's timer thread, hence volatile; true
	 * means nothing is being spoken.
	 */
	private volatile boolean speechFinished = false;
	private SimpleDateFormat mCompleteDate = new SimpleDateFormat("dd.MMMM.yyyy HH:mm", Locale.getDefault());
	private boolean voiceEnabled = false;
	private boolean voiceRepeat = false;
	private boolean dateAndMessage = false;
	private Timer mSpeakOutRepeater;
	private Boolean isEmergencyStopEnabled = false;
	private String emergencyStopPassword = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are added before the content view is set, so the screen shows over the
		// lock screen and turns on and stays on while the alarm rings.
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morning_exercise_activity_layout);
		// init must run first: the listeners use the count view and speech engine it creates, and
		// the sound uses its player.
		init();
		setListeners();
		if (isNastyRingtone) {
			play.startRandomGeneratedSound();
		} else {
			play.startAlarmSound();
		}
	}

	private void init() {
		Intent intent = getIntent();
		message = intent.getStringExtra("ALARM_MESSAGE");
		if (message == null) {
			message = getString(R.string.message_not_available);
		}
		isOneTimeAlarm = intent.getBooleanExtra("IS_ONE_TIME_ALARM", true);
		mCountView = (TextView) findViewById(R.id.morning_exercise_count_view);
		mRandom = new Random();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		isEmergencyStopEnabled = mPrefs.getBoolean("DRILL_CLOCK_EMERGENCY_STOP_ENABLED", true);
		emergencyStopPassword = mPrefs.getString("DRILL_CLOCK_EMERGENCY_STOP_PASSWORD", "0");
		voiceEnabled = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE", false);
		voiceRepeat = mPrefs.getBoolean("DRILL_CLOCK_REPEAT_VOICE", false);
		dateAndMessage = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE_MESSAGE", false);
		mSpeakOutRepeater = new Timer();
		// The engine starts asynchronously; this activity is its listener, so onInit runs once the
		// engine is ready or has failed.
		mTextToSpeech = new TextToSpeech(this, this);
		isSnooze = mPrefs.getBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", false);
		isNastyRingtone = mPrefs.getBoolean("DRILL_CLOCK_SET_NASTY_RINGTONE", false);
		if (mPrefs.getBoolean("DRILL_CLOCK_MORNING_EXERCISE_NASTY_TALK", false)) {
			mDrillTexts = getResources().getStringArray(R.array.drill_text_nasty_array);
		} else {
			mDrillTexts = getResources().getStringArray(R.array.drill_text_array);
		}
		// The stored level is raised by one, as in the other modes: a stored 1 means two push-ups.
		exerciseCount = mPrefs.getInt("SET_MORNING_EXERCISE_LEVEL", 1) + 1;
		showCount();
		play = new PlayAlarm(this);
	}

	private void setListeners() {
		mCountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doneCount++;
				showCount();
				speakOut(mDrillTexts[mRandom.nextInt(mDrillTexts.length)]);
				// Only reaching exactly exerciseCount stops the alarm; finish then ends the
				// screen, so later taps are not counted.
				if (doneCount == exerciseCount) {
					stopAlarm(true);
					finish();
				}
			}
		});

		// Fires only for utterances that carry an utterance id, which speakOut always sets.
		mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
			@Override
			public void onUtteranceCompleted(String utteranceId) {
				speechFinished = true;
			}
		});
	}

	/**
	 * Shown as needed push-ups over done ones, for example 2/0 at the start.
	 */
	private void showCount() {
		mCountView.setText(exerciseCount + "/" + doneCount);
	}

	private String getDateInString() {
		Date date = new Date();
		return mCompleteDate.format(date);
	}

	private void startRepeatSpeech() {
		if (mSpeakOutRepeater != null) {
			// Checks every second from now on, and speaks the message only after the previous
			// utterance has completed. The flag is cleared first, so the next tick waits for this
			// one. Drill lines report through the same callback, so one ending also lets the
			// message be spoken again.
			mSpeakOutRepeater.schedule(new TimerTask() {
				@Override
				public void run() {
					if (speechFinished) {
						speechFinished = false;
						if (dateAndMessage) {
							speakOut(getDateInString() + "." + message);
						} else {
							speakOut(message);
						}
					}
				}
			}, 0, 1000);
		}
	}

	private void shutDownTextToSpeech() {
		if (mSpeakOutRepeater != null) {
			// Cancelling and clearing the timer stops the repeat, and later startRepeatSpeech
			// calls then do nothing.
			mSpeakOutRepeater.cancel();
			mSpeakOutRepeater = null;
		}
		if (mTextToSpeech != null) {
			mTextToSpeech.stop();
			// After shutdown the engine can no longer speak, so this runs only when the alarm
			// ends.
			mTextToSpeech.shutdown();
		}
	}

	@SuppressWarnings("deprecation")
	private void speakOut(String text) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Every utterance uses the same id, so the completion callback cannot tell drill lines and
		// messages apart.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "5");
		// QUEUE_FLUSH drops whatever is being spoken, so a new tap cuts the previous line short.
		mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	private void stopAlarm(boolean isUserStopped) {
		stopAlarmOnFinish();
		// Snooze is offered only after a stop by the user, and only when the snooze preference is
		// on.
		if (isUserStopped && isSnooze) {
			Intent snoozeIntent = new Intent(this, SnoozeActivity.class);
			snoozeIntent.putExtra("ALARM_MESSAGE", message);
			startActivity(snoozeIntent);
		}
	}

	private void stopAlarmOnFinish() {
		// Stops whichever sound onCreate started, chosen by the same preference.
		if (isNastyRingtone) {
			play.stopGeneratedSound();
		} else {
			play.stopAlarmSound();
		}
		// A repeating alarm is set again for its next day; one-time alarms are not.
		if (!isOneTimeAlarm) {
			AlarmHelper helper = new AlarmHelper(this);
			helper.setAllDayAlarms();
		}
		shutDownTextToSpeech();
	}

	private Dialog getEmergencyStopDialog() {
		AlertDialog.Builder emergencyStopBuilder = new AlertDialog.Builder(this);
		emergencyStopBuilder.setTitle(R.string.drill_clock_preferences_enable_emergency_stop_alarm_title);
		emergencyStopBuilder.setMessage(R.string.drill_clock_preferences_emergency_stop_dialog_message);
		final EditText codeInputView = new EditText(this);
		emergencyStopBuilder.setView(codeInputView);
		codeInputView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		emergencyStopBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The typed digits are compared as text with the stored code.
				if (codeInputView.getText().toString().equals(emergencyStopPassword)) {
					stopAlarm(true);
					finish();
				} else {
					Toast.makeText(MorningExerciseActivity.this, R.string.password_wrong_message, Toast.LENGTH_LONG).show();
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

	/**
	 * Back only opens the emergency stop dialog, and only when emergency stop is enabled.
	 */
	@Override
	public void onBackPressed() {
		// Because super is not called, the back key never closes the screen; with emergency stop
		// off it does nothing.
		if (isEmergencyStopEnabled) {
			getEmergencyStopDialog().show();
		}
	}

	@Override
	protected void onDestroy() {
		// A screen rebuilt for a configuration change stops its alarm too; the new one rings again.
		if (isFinishing() || isChangingConfigurations()) {
			stopAlarmOnFinish();
		}
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// The device language is tried first, and UK English is used when its data is missing
			// or the language is unsupported.
			int result = mTextToSpeech.setLanguage(Locale.getDefault());
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(this, getString(R.string.language_not_available), Toast.LENGTH_LONG).show();
				mTextToSpeech.setLanguage(Locale.UK);
			}
			// Marks the engine idle, so the repeater's first tick speaks at once.
			speechFinished = true;
			if (voiceEnabled) {
				if (voiceRepeat) {
					startRepeatSpeech();
				} else if (dateAndMessage) {
					speakOut(getDateInString() + "." + message);
				} else {
					speakOut(message);
				}
			}
		} else {
			// Speech failed to start; the alarm still rings, only without voice.
			Toast.makeText(this, getString(R.string.language_not_init), Toast.LENGTH_LONG).show();
		}
	}
}
