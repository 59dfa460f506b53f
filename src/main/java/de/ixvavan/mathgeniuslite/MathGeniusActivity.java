/*
 * Shows an alarm screen over the lock screen that keeps ringing until the user answers enough
 * random arithmetic exercises correctly, or enters the emergency-stop code after pressing back.
 * init reads the preferences into fields, setExercise draws an operator and operands sized by the
 * level, and the OK button sends the typed answer to the check for the current operator. Once
 * enough answers are right, stopAlarm stops the sound, may re-arm alarms and open the snooze
 * screen, and shuts down speech. The lifecycle callbacks run the same cleanup, without snooze,
 * whenever the activity finishes. Text-to-speech reads the alarm message once, or repeatedly,
 * after its engine reports ready.
 */
package de.ixvavan.mathgeniuslite;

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
import android.util.Log;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MathGeniusActivity extends Activity implements TextToSpeech.OnInitListener {

	private SharedPreferences mPrefs;
	private TextView mFirstNumberView;
	private TextView mCalcView;
	private TextView mSecondNumberView;
	private TextView mScoreView;
	private EditText mSumView;
	private Button mNewButton;
	private Button mOkButton;
	private int firstNumber = 0;
	private int secondNumber = 0;
	/**
	 * Index 0 to 3 matches mRandom.nextInt(4) in setExercise, and the chosen sign is the key the
	 * OK button uses to pick a check method.
	 */
	private String[] operators = { "+", "-", "*", ":" };
	private String currentOperator = "+";
	private Random mRandom;
	/**
	 * Number of correct answers that ends the alarm; init sets it to the stored preference plus
	 * one.
	 */
	private int exerciseCount = 1;
	private int level = 1;
	private int points = 0;
	private int levelFaktor = 10;
	/**
	 * Equals levelFaktor times level and is the exclusive upper bound for random operands; for
	 * example, level 2 gives 20, so operands run from 0 to 19.
	 */
	private int levelValue = 1;
	private boolean isNastyRingtone = false;
	private String wright = "";
	private String wrong = "";
	private PlayAlarm play;
	private boolean isSnooze = false;
	private String message = "";
	private boolean isOneTimeAlarm = true;
	/**
	 * Numerators for division, from 1 up to and including levelValue.
	 */
	private ArrayList<Integer> mNumeratorArray;
	private TextToSpeech mTextToSpeech;
	/**
	 * Set by the speech-completed callback and by onInit, and read and cleared on the timer
	 * thread; volatile makes each write visible across these threads. True means the repeater may
	 * speak again.
	 */
	private volatile boolean speechFinished = false;
	/**
	 * Formats day, full month name, year, hour and minute in the device locale for the spoken
	 * date.
	 */
	private SimpleDateFormat mCompleteDate = new SimpleDateFormat("dd.MMMM.yyyy HH:mm", Locale.getDefault());
	private boolean voiceEnabled = false;
	private boolean voiceRepeat = false;
	private boolean dateAndMessage = false;
	private Timer mSpeakOutRepeater;
	private Boolean isEmergencyStopEnabled = false;
	private String emergencyStopPassword = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lets the window show over the lock screen, dismiss the keyguard, switch the display on
		// and keep it on while the exercises are shown.
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.math_genius_activity_layout);
		// init must come first: it finds the views, builds the speech engine and player and
		// computes levelValue, which setListeners and setExercise rely on.
		init();
		setListeners();
		setExercise();
		// stopAlarm and stopAlarmOnFinish branch on the same flag, so they always stop the kind of
		// sound started here.
		if(isNastyRingtone) {
			play.startRandomGeneratedSound();	
		} else {
			play.startAlarmSound();
		}
	}

	private void init() {
		wright = getString(R.string.wright);
		wrong = getString(R.string.wrong);
		Intent intent = getIntent();
		if (intent != null) {
			message = intent.getExtras().getString(
					"ALARM_MESSAGE");
			if (message == null) {
				message = getString(R.string.message_not_available);
			}
		} else {
			message = getString(R.string.message_not_available);
		}
		// Defaults to true, so without this extra the alarm counts as one-time and setAllDayAlarms
		// is not called on stop.
		isOneTimeAlarm = intent.getBooleanExtra(
				"IS_ONE_TIME_ALARM", true);
		mFirstNumberView = (TextView) findViewById(R.id.math_genius_first_number_view);
		mCalcView = (TextView) findViewById(R.id.math_genius_calculating_view);
		mSecondNumberView = (TextView) findViewById(R.id.math_genius_second_number_view);
		mScoreView = (TextView) findViewById(R.id.math_genius_score_view);
		mSumView = (EditText) findViewById(R.id.math_genius_result_view);
		mNewButton = (Button) findViewById(R.id.math_genius_new_button);
		mOkButton = (Button) findViewById(R.id.math_genius_ok_button);
		mRandom = new Random();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		isEmergencyStopEnabled =  mPrefs.getBoolean("DRILL_CLOCK_EMERGENCY_STOP_ENABLED", true);
		emergencyStopPassword = mPrefs.getString("DRILL_CLOCK_EMERGENCY_STOP_PASSWORD", "0");
		voiceEnabled = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE", false);
		voiceRepeat = mPrefs.getBoolean("DRILL_CLOCK_REPEAT_VOICE", false);
		dateAndMessage = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE_MESSAGE", false);
		mSpeakOutRepeater = new Timer();
		// onInit is called back by the engine later; no speech starts before that.
		mTextToSpeech = new TextToSpeech(this, this);
		isSnooze = mPrefs.getBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", false);
		isNastyRingtone = mPrefs.getBoolean("DRILL_CLOCK_SET_NASTY_RINGTONE", false);
		// For example, a stored count of 1 means two correct answers are needed.
		exerciseCount = mPrefs.getInt("SET_MATH_GENIUS_COUNT", 1);
		exerciseCount++;
		level = mPrefs.getInt("SET_MATH_GENIUS_LEVEL", 1);
		level++;
		mScoreView.setText(points + "/" + exerciseCount);
		levelValue = levelFaktor * level;
		// Must follow the levelValue line, because the list runs from 1 to levelValue.
		mNumeratorArray = getNumeratorArray();
		play = new PlayAlarm(this);
	}
	
	private void setListeners() {
		Log.d("Math", "set Listeners");
		mNewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setExercise();
			}
		});
		
		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each check parses the typed text, which throws on empty or non-numeric input;
				// the empty catch swallows that, so the exercise and score stay unchanged.
				try {
					if (currentOperator.equals("+")) {
						checkAdditionResult();
					} else if (currentOperator.equals("-")) {
						checkSubstractionResult();
					} else if (currentOperator.equals("*")) {
						checkMultiplicationResult();
					} else if (currentOperator.equals(":")) {
						checkDivisionResult();
					}
				} catch (Exception e) {
					
				}
			}
		});
		
		// This callback only fires for utterances that carry an ID, which speakOut always
		// supplies.
		mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
			@Override
			public void onUtteranceCompleted(String utteranceId) {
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
			// Runs at once and then every 1000 ms on the timer thread, but speaks only after the
			// previous utterance has completed, so the message repeats back to back instead of
			// cutting itself off.
			mSpeakOutRepeater.schedule(new TimerTask() {		
				@Override
				public void run() {
					if(speechFinished) {						
						speechFinished = false;
						if(dateAndMessage) {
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
		// Nulling the timer makes a later startRepeatSpeech schedule nothing and keeps repeated
		// shutdowns from cancelling it twice.
		if (mSpeakOutRepeater != null) {
			mSpeakOutRepeater.cancel();
			mSpeakOutRepeater = null;
		}
		if (mTextToSpeech != null) {
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
		}
	}
	
	private void speakOut(String text) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "5");
		// QUEUE_FLUSH drops any utterance still queued before speaking the new text.
		mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params); 
	}

	private void setExercise() {
		int operatorSignValue = mRandom.nextInt(4);
		mCalcView.setText(operators[operatorSignValue]);
		currentOperator = operators[operatorSignValue];
		// Ranges from 0 to levelValue minus 1; the division branch replaces it.
		firstNumber = mRandom.nextInt(levelValue);
		if (currentOperator.equals("-")) {
			// nextInt needs a positive bound, so a first number of 0 gets 0 directly. Otherwise
			// the second number is smaller, which keeps the answer non-negative; for example, 9
			// gives a second number from 0 to 8.
			if (firstNumber >= 1) {
				secondNumber = mRandom.nextInt(firstNumber);
			} else {
				secondNumber = 0;
			}
		} else if(currentOperator.equals(":")) {
			// The divisor is a proper divisor of the numerator, or 1 when the numerator is 1, so
			// the quotient is exact and the divisor is never zero; for example, numerator 12 pairs
			// with 1, 2, 3, 4 or 6.
			int numeratorIndex = mRandom.nextInt(mNumeratorArray.size());
			int numerator = mNumeratorArray.get(numeratorIndex);
			ArrayList<Integer> denominatorArray = getDenominatorArray(numerator);
			int denominatorIndex = mRandom.nextInt(denominatorArray.size());
			int denominator = denominatorArray.get(denominatorIndex);
			firstNumber = numerator;
			secondNumber = denominator;
			mFirstNumberView.setText(Integer.toString(firstNumber));
			mSecondNumberView.setText(Integer.toString(secondNumber));
		}else {
			// For + and *, both operands run from 0 to levelValue minus 1; with levelValue 20 the
			// largest product is 19 times 19, which is 361.
			secondNumber = mRandom.nextInt(levelValue);
		}
		mFirstNumberView.setText(Integer.toString(firstNumber));
		mSecondNumberView.setText(Integer.toString(secondNumber));
		// Clears the previous answer so the next one is typed into an empty field.
		mSumView.setText("");
	}
	
	/**
	 * Returns every divisor of numerator below numerator itself, or just 1 when numerator is 1 or
	 * less, so the list is never empty. For example, 7 gives only 1, and 6 gives 1, 2 and 3.
	 */
	private ArrayList<Integer> getDenominatorArray(int numerator) {
		ArrayList<Integer> denominatorArray = new ArrayList<Integer>();
		if(numerator > 1) {
			for(int i = 1; i < numerator; i++) {
				boolean isDivisor = numerator % i == 0;
				if(isDivisor) {
					denominatorArray.add(i);
				}
			}
			return denominatorArray;
		} else {
			denominatorArray.add(1);
			return denominatorArray;
		}
		
	}
	
	private ArrayList<Integer> getNumeratorArray() {
		ArrayList<Integer> numeratorArrayList = new ArrayList<Integer>();
		for(int i = 1; i < levelValue + 1; i++) {
			numeratorArrayList.add(i);
		}
		return numeratorArrayList;
	}

	/**
	 * All four checks share this flow: a right answer adds a point and either ends the alarm once
	 * points equal exerciseCount or draws a new exercise; a wrong answer only draws a new exercise
	 * and keeps the points.
	 */
	private void checkAdditionResult() {
		int userResult = Integer.parseInt(mSumView.getText().toString());
		int result = firstNumber + secondNumber;
		if (result == userResult) {			
			Toast.makeText(this, wright, Toast.LENGTH_SHORT).show();
			points++;
			if (exerciseCount == points) {
				mScoreView.setText(points + "/" + exerciseCount);
				// stopAlarm runs before finish so that the snooze screen can be opened from here;
				// finish then also triggers stopAlarmOnFinish from onPause, onStop and onDestroy.
				stopAlarm(true);
				finish();
			} else {
				mScoreView.setText(points + "/" + exerciseCount);
				setExercise();
			}			
		} else {
			Toast.makeText(this, wrong, Toast.LENGTH_SHORT).show();
			setExercise();
		}
	}

	private void checkSubstractionResult() {
		int userResult = Integer.parseInt(mSumView.getText().toString());
		int result = firstNumber - secondNumber;
		if (result == userResult) {
			Toast.makeText(this, wright, Toast.LENGTH_SHORT).show();
			points++;
			if (exerciseCount == points) {
				mScoreView.setText(points + "/" + exerciseCount);
				stopAlarm(true);
				finish();
			} else {
				mScoreView.setText(points + "/" + exerciseCount);
				setExercise();
			}			
		} else {
			Toast.makeText(this, wrong, Toast.LENGTH_SHORT).show();
			setExercise();
		}
	}

	private void checkMultiplicationResult() {
		int userResult = Integer.parseInt(mSumView.getText().toString());
		int result = firstNumber * secondNumber;
		if (result == userResult) {
			Toast.makeText(this, wright, Toast.LENGTH_SHORT).show();
			points++;
			if (exerciseCount == points) {
				mScoreView.setText(points + "/" + exerciseCount);
				stopAlarm(true);
				finish();
			} else {
				mScoreView.setText(points + "/" + exerciseCount);
				setExercise();
			}			
		} else {
			Toast.makeText(this, wrong, Toast.LENGTH_SHORT).show();
			setExercise();
		}
	}

	private void checkDivisionResult() {
		int userResult = Integer.parseInt(mSumView.getText().toString());
		// Integer division here is exact, because setExercise always picks secondNumber as a
		// divisor of firstNumber.
		int result = firstNumber / secondNumber;
		if (result == userResult) {
			Toast.makeText(this, wright, Toast.LENGTH_SHORT)
					.show();
			points++;
			if (exerciseCount == points) {
				mScoreView.setText(points + "/" + exerciseCount);
				stopAlarm(true);
				finish();
			} else {
				mScoreView.setText(points + "/" + exerciseCount);
				setExercise();
			}			
		} else {
			Toast.makeText(this, wrong, Toast.LENGTH_SHORT).show();
			setExercise();
		}
	}
	
	/**
	 * Called from the answer checks and the emergency dialog; unlike stopAlarmOnFinish, it can
	 * open the snooze screen.
	 */
	private void stopAlarm(boolean isUserStopped) {
		if(isNastyRingtone) {
			play.stopGeneratedSound();			
		} else {
			play.stopAlarmSound();				
		}
		if (!isOneTimeAlarm) {
			AlarmHelper helper = new AlarmHelper(this);
			helper.setAllDayAlarms();
		}
		// Snooze opens only when the user stopped the alarm and the snooze preference is on; the
		// alarm message is passed along.
		if (isUserStopped && isSnooze) {
			Intent snoozeIntent = new Intent(this, SnoozeActivity.class);
			snoozeIntent.putExtra("ALARM_MESSAGE", message);
			startActivity(snoozeIntent);
		}
		shutDownTextToSpeech();
	}
	
	/**
	 * Runs from onPause, onStop and onDestroy whenever the activity is finishing, including right
	 * after stopAlarm, and from onDestroy on a configuration change. Sound stop and speech shutdown can therefore run more than once.
	 */
	private void stopAlarmOnFinish(boolean isUserStopped) {		
		if(isNastyRingtone) {
			play.stopGeneratedSound();			
		} else {
			play.stopAlarmSound();				
		}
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
		// Shows a number keyboard, but the code is still compared as text.
		codeInputView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		emergencyStopBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String input = codeInputView.getText().toString();
				// The comparison is exact text against the stored code, which defaults to "0"; for
				// example, "00" does not match.
				if(input.equals(emergencyStopPassword)) {
					stopAlarm(true);
					finish();
				} else {
					Toast.makeText(MathGeniusActivity.this, R.string.password_wrong_message, Toast.LENGTH_LONG).show();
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
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never closes this screen; with the
        // emergency stop turned off it does nothing.
        if(isEmergencyStopEnabled) {
        	Dialog emergencyStopDialog = getEmergencyStopDialog();
    		emergencyStopDialog.show();
        } 
    }

	@Override
	protected void onDestroy() {
		// A screen rebuilt for a configuration change stops its alarm too; the new one rings again.
		if (isFinishing() || isChangingConfigurations()) {
			stopAlarmOnFinish(false);
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// After finish() from a check or the dialog this is true, so the cleanup runs here and
		// again in onStop and onDestroy.
		if (isFinishing()) {
			stopAlarmOnFinish(false);
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if (isFinishing()) {
			stopAlarmOnFinish(false);
		}
		super.onStop();
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {				 
		   int result = mTextToSpeech.setLanguage(Locale.getDefault());
		     if (result == TextToSpeech.LANG_MISSING_DATA
		         || result == TextToSpeech.LANG_NOT_SUPPORTED) {
		    	Toast.makeText(this, getString(R.string.language_not_available), Toast.LENGTH_LONG).show();
		    	mTextToSpeech.setLanguage(Locale.UK);
		     }
		     // Set on both paths, so the UK voice speaks when the device language has none.
		     speechFinished = true;
			// With repeat on, the timer keeps re-speaking the message; otherwise the message,
			// optionally after the date, is spoken once.
			if (voiceEnabled) {
				if (voiceRepeat) {
						startRepeatSpeech();
				} else {
					if(dateAndMessage) {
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
