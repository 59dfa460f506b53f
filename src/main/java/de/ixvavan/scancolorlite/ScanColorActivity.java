/*
 * Runs an alarm screen that wakes the device, shows over the lock screen, plays an alarm sound and
 * can speak the alarm message until the user points the camera at a randomly named color or enters
 * the emergency-stop code. onCreate sets the window flags, then init reads the intent extras and
 * preferences, starts the sound and the speech engine and picks the target color, and setListeners
 * wires the buttons and the utterance callback. A matching scan calls stopAlarm, which stops the
 * sound, schedules the next repeating alarm, shuts down speech and finishes, possibly handing over
 * to the snooze screen. While finishing, the lifecycle callbacks run the same teardown through
 * stopAlarmOnFinish. The speech timer and the utterance callback share the volatile speechFinished
 * flag.
 */
package de.ixvavan.scancolorlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ScanColorActivity extends Activity implements OnInitListener {
	
	private Button mStartButton;
	private Button mFlashlightButton;
	private CameraView mCameraView;
	private TextView mColorToScanView;
	private String[] mColorArray;
	private Random mRandom;
	
	/**
	 * Picks the shown color name and, in scanColor, the switch case: 0 is tested as red, 1 as
	 * green, 2 as blue, and any other index never matches.
	 */
	private int colorToScanIndex = 0;
	
	private boolean flashOn = false;
	private PlayAlarm mPlay;
	private boolean isNastyRingtone = false;
	
	private String message = "";
		
	private boolean isOneTimeAlarm = true;
	
	private boolean isSnooze = false;
	
	// =====================
	// = TTS ===============
	// =====================
	private volatile boolean speechFinished = false;
	/**
	 * Created in init; usable only after onInit reports success, because the engine starts
	 * asynchronously.
	 */
	private TextToSpeech mTextToSpeech;
	/**
	 * Day, full month name in the default locale, year, then 24-hour time; spoken before the
	 * message when dateAndMessage is set.
	 */
	private SimpleDateFormat mCompleteDate = new SimpleDateFormat("dd.MMMM.yyyy HH:mm", Locale.getDefault());
	private boolean voiceEnabled = false;
	private boolean voiceRepeat = false;
	private boolean dateAndMessage = false;
	/**
	 * Cancelled and set to null in shutDownTextToSpeech, after which startRepeatSpeech schedules
	 * nothing.
	 */
	private Timer mSpeakOutRepeater;
	// =========================================================================================
	
	// =====================
	// = Preferences =======
	// =====================	
	private SharedPreferences mPrefs; 
	
	/**
	 * Defaults here are replaced in init; there the preference default is true.
	 */
	private Boolean isEmergencyStopEnabled = false;

	private String emergencyStopPassword = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Added before super.onCreate and setContentView so the window can appear over the
		// keyguard and turn the screen on for the alarm.
		Window win = getWindow();
		win.addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				);
		win.addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_color_activity_layout);
		init();
		setListeners();
	}
	
	
	private void init() {
		
		Intent intent = getIntent();
		if(intent != null) {
			message = intent.getExtras().getString("ALARM_MESSAGE");
			if(message == null) {
				message = getString(R.string.message_not_available);
			}
		} else {
			message = getString(R.string.message_not_available);
		}
		
		// A missing extra counts as a one-time alarm, so stopping it schedules no next alarm.
		isOneTimeAlarm = intent.getBooleanExtra("IS_ONE_TIME_ALARM", true);
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		isEmergencyStopEnabled = mPrefs.getBoolean("DRILL_CLOCK_EMERGENCY_STOP_ENABLED", true);
		emergencyStopPassword = mPrefs.getString("DRILL_CLOCK_EMERGENCY_STOP_PASSWORD", "0");
		voiceEnabled = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE", false);
		voiceRepeat = mPrefs.getBoolean("DRILL_CLOCK_REPEAT_VOICE", false);
		dateAndMessage = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE_MESSAGE", false);
		
		mSpeakOutRepeater = new Timer();
		// Passing this as listener makes the engine call onInit later, where speaking starts.
		mTextToSpeech = new TextToSpeech(this, this);
		
		isNastyRingtone = mPrefs.getBoolean("DRILL_CLOCK_SET_NASTY_RINGTONE", false);
		isSnooze = mPrefs.getBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", false);
		
		mPlay = new PlayAlarm(this);
		// stopAlarm and stopAlarmOnFinish test the same flag, so the matching stop method is
		// called for whichever sound was started here.
		if(isNastyRingtone) {
			mPlay.startRandomGeneratedSound();
		} else {
			mPlay.startAlarmSound();
		}
		
		mStartButton = (Button) findViewById(R.id.scan_color_start_scan);
		mFlashlightButton = (Button) findViewById(R.id.scan_color_start_flash_light_button);
		mCameraView = (CameraView) findViewById(R.id.cameraView1);
		mColorToScanView = (TextView) findViewById(R.id.scan_color_color_to_scan_view);
		mColorArray = getResources().getStringArray(R.array.scan_color_colors);
		mRandom = new Random();
		// nextInt(length) yields 0 to length-1; the array order must line up with the cases in
		// scanColor.
		colorToScanIndex = mRandom.nextInt(mColorArray.length);
		mColorToScanView.setText(mColorArray[colorToScanIndex]);
		
	}
	
	
	private void setListeners() {
		
		mStartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scanColor(); // scan the specified center point for a color
			}
		});
		
		mFlashlightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Flips flashOn together with the camera light so the next press does the
				// opposite.
				if(!flashOn){
					mCameraView.enableFlashLight();
					flashOn = true;
				} else if (flashOn){
					mCameraView.disableFlashLight();
					flashOn = false;
				}
			}
		});
		
		mTextToSpeech.setOnUtteranceCompletedListener(new OnUtteranceCompletedListener() {
			
			@Override
			public void onUtteranceCompleted(String utteranceId) {
				// Lets the repeater queue the next utterance only after the current one has ended.
				speechFinished = true;
			}
		});
		
	}
	
	private String getDateInString() {

		Date date = new Date();
		return mCompleteDate.format(date);
	}
	
	
	private void startRepeatSpeech() {
		
		if(mSpeakOutRepeater != null) {
			
			// Ticks right away and then every 1000 ms; a tick speaks only if the last utterance
			// finished and clears the flag first, so a tick during speech does nothing and no two
			// utterances are started back to back.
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
			},
			0,
			1000);
		}
	}
	
	
	private void shutDownTextToSpeech() {
		if(mSpeakOutRepeater != null) {
			// The timer is cancelled before the engine shuts down so no further tick is scheduled
			// to call speak on it.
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
		// The old HashMap form of speak reports completion only for utterances with an ID, so
		// without it speechFinished would stay false after the first repeat; QUEUE_FLUSH drops
		// anything still queued.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "5");
		mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}
	
	
	private void scanColor() {
		final int centerX = mCameraView.getCenterX();
		final int centerY = mCameraView.getCenterY();
		mCameraView.setDrawingCacheEnabled(true);
		mCameraView.buildDrawingCache();
		final Bitmap bitmap = mCameraView.getColorBitmap();
		// Samples one pixel at the view's center from the bitmap the camera view returns.
		int pixel = bitmap.getPixel(centerX, centerY);
		int redValue = Color.red(pixel);
		int greenValue = Color.green(pixel);
		int blueValue = Color.blue(pixel);
		int max = Math.max(redValue, Math.max(greenValue, blueValue));
		
		boolean isScanned = false;
		
		// The dominant channel must reach 150 and the other two must lie at least 100 below it;
		// for example (200, 80, 90) passes as red, while (200, 120, 90) fails because green
		// exceeds 100.
		if(max >= 150) {
			
			switch(colorToScanIndex) {
			
			// red color
			case 0:
				if(redValue == max && blueValue <= (max-100) && greenValue <= (max-100)) {
					isScanned = true;
				}
				break;
				
			// green color
			case 1:
				if(greenValue == max && redValue <= (max-100) && blueValue <= (max-100)) {
					isScanned = true;
				}
				break;
				
			// blue color
			case 2:
				if(blueValue == max && redValue <= (max-100) && greenValue <= (max-100)) {
					isScanned = true;
				}
				break;
			}
		}
		
		if(isScanned) {
			Toast.makeText(this, getString(R.string.wright), Toast.LENGTH_LONG).show();
			// The camera stops first, then stopAlarm ends sound and speech and closes the screen.
			mCameraView.stopCamera();
			stopAlarm();
		}
		else {
			Toast.makeText(this, getString(R.string.wrong), Toast.LENGTH_LONG).show();
		}
	}
	
	
	private void stopAlarm() {
		
		if(isNastyRingtone) {
			mPlay.stopGeneratedSound();
		} else {
			mPlay.stopAlarmSound();
		}
		
		// Repeating alarms get their next occurrence scheduled here, since this one has now been
		// handled.
		if(!this.isOneTimeAlarm) {
			// set the next day alarm
			AlarmHelper helper = new AlarmHelper(this);
			helper.setAllDayAlarms();
		}
		
		shutDownTextToSpeech();
		
		if(isSnooze) {
			// close this activity
			finish();
			// finish all and open the snooze activity
			Intent snoozeIntent = new Intent(this, SnoozeActivity.class);
			// Passes the message on so the snooze screen can show or reuse it.
			snoozeIntent.putExtra("ALARM_MESSAGE", this.message);
			startActivity(snoozeIntent);
		} else {
			// close this activity
			finish();
		}

	}
	
	
	/**
	 * Same teardown as stopAlarm but without finishing or starting snooze, because it runs from
	 * the lifecycle callbacks while finishing, and from onDestroy on a configuration change.
	 */
	private void stopAlarmOnFinish() {
		if(isNastyRingtone) {
			mPlay.stopGeneratedSound();
		} else {
			mPlay.stopAlarmSound();
		}
		
		if(!this.isOneTimeAlarm) {
			// set the next day alarm
			AlarmHelper helper = new AlarmHelper(this);
			helper.setAllDayAlarms();
		}
		
		shutDownTextToSpeech();
	}
	
	
	@Override
	protected void onDestroy() {
		// A screen rebuilt for a configuration change stops its alarm too; the new one rings again.
		if(this.isFinishing() || this.isChangingConfigurations()) {
			// Clearing the field makes a later onPause, onStop or onDestroy skip stopping the
			// camera a second time.
			if(mCameraView != null) {
				mCameraView.stopCamera();
				mCameraView = null;
			}
			stopAlarmOnFinish();
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		// Teardown runs only when the activity is really going away, not when it is merely paused.
		if(this.isFinishing()) {
			if(mCameraView != null) {
				mCameraView.stopCamera();
				mCameraView = null;
			}
			stopAlarmOnFinish();
		}
		super.onPause();
	}
	
	
	// Creating Emergency Stop Dialog
	private Dialog getEmergencyStopDialog() {
		AlertDialog.Builder emergencyStopBuilder = new AlertDialog.Builder(this);
		emergencyStopBuilder.setTitle(R.string.drill_clock_preferences_enable_emergency_stop_alarm_title);
		// creating custom view
		emergencyStopBuilder.setMessage(R.string.drill_clock_preferences_emergency_stop_dialog_message);
		// The code is typed as a number and compared as text with the stored password, which
		// defaults to "0".
		final EditText codeInputView = new EditText(this);
		emergencyStopBuilder.setView(codeInputView);
		codeInputView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		// creating onclick listener
		emergencyStopBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String input = codeInputView.getText().toString();
				// Exact string match; leading zeros or spaces make a code differ.
				if(input.equals(emergencyStopPassword)) {
					stopAlarm();
					finish();
				} else {
					Toast.makeText(ScanColorActivity.this, R.string.password_wrong_message, Toast.LENGTH_LONG).show();
				}
			}
		});
		emergencyStopBuilder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// onBackPressed stopped the preview before showing the dialog, so cancelling
				// restarts it for further scans.
				mCameraView.restartPreview();
				dialog.dismiss();
				
			}
		});
		return emergencyStopBuilder.create();
	}
	
	
	@Override
	protected void onStop() {
		// Same finishing check as onPause, so whichever callback sees the finish first does the
		// teardown.
		if(this.isFinishing()) {
			if(mCameraView != null) {
				mCameraView.stopCamera();
				mCameraView = null;
			}
			stopAlarmOnFinish();
		}
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so Back never leaves the screen; it either opens the
		// code dialog or is ignored.
		if(this.isEmergencyStopEnabled) {
			mCameraView.stopPreview();
			Dialog emergencyStopDialog = getEmergencyStopDialog();
			emergencyStopDialog.show();
		}
	}
	
	
	@Override
	public void onInit(int status) {
		
		if(status == TextToSpeech.SUCCESS) {
			int result = mTextToSpeech.setLanguage(Locale.getDefault());
			// Either result means the default locale cannot be spoken, so the user is told and UK
			// English is set.
			if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(this, getString(R.string.language_not_available), Toast.LENGTH_LONG).show();
				mTextToSpeech.setLanguage(Locale.UK);
			}
			// Speech starts in the default locale or, after the fallback, in Locale.UK.
			speechFinished = true;
			// Voice off means nothing is spoken; with repeat on, the timer speaks after each
			// finished utterance, otherwise the text is spoken once.
			if(voiceEnabled) {
				if(voiceRepeat) {
					// start speaking regular times
					startRepeatSpeech();
				} else {
					// start speaking one time
					if(dateAndMessage) {
						speakOut(getDateInString()+"."+message);
					} else {
						speakOut(message);
					}
				}
			}
		} else {
			// On failure speechFinished stays false and nothing is spoken.
			Toast.makeText(this, getString(R.string.language_not_init), Toast.LENGTH_LONG).show();
		}
		
	}

}
