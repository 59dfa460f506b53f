/*
 * The ball in an alarm-dismissing game, which also drives the alarm itself. Constructing it reads
 * the preferences, starts the alarm sound and creates a TextToSpeech engine; onInit then speaks
 * the alarm message once, or a Timer repeats it. Each frame, moveWithCollisionDetection bounces
 * the ball inside the Box and counts goals through Goal's static state. When the points reach
 * goalCount, stopAlarm silences the sound and speech and the activity finishes, opening the snooze
 * screen if snooze is enabled. The static message and one-time flag are set by
 * BouncingBallActivity and read whenever the ball speaks or stops.
 */
package de.ixvavan.shootagoallite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import de.ixvavan.drillclockalarmslite.AlarmHelper;
import de.ixvavan.drillclockalarmslite.PlayAlarm;
import de.ixvavan.drillclockalarmslite.SnoozeActivity;
import de.ixvavan.drillclockalarmslite.WakeLocker;
import de.ixvavan.drillclocklite.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Ball implements TextToSpeech.OnInitListener {

	float x;
	float y;
	float speedX;
	float speedY;
	float radius;
	private boolean isSnooze;
	private int goalCount;
	private boolean nastyRingtoneOn;
	private Timer mSpeakOutRepeater;
	private RectF mBounds;
	private Paint mPaint;
	private TextToSpeech mTextToSpeech;
	private Context mContext;

	/**
	 * Written by the utterance-completed callback and read by the Timer thread, hence volatile; it
	 * gates the repeater so that a new utterance starts only after the previous one ended.
	 */
	private volatile boolean speechFinished;

	private SimpleDateFormat mCompleteDate;
	private PlayAlarm mPlay;
	private SharedPreferences mPrefs;
	private boolean voiceEnabled;
	private boolean voiceRepeat;
	private boolean dateAndMessage;
	private static String message = "";
	private static boolean isOneTimeAlarm = true;

	public Ball(int color, Context context) {
		radius = 10;
		x = radius+2;
		y = radius+5;
		speedX = 5;
		speedY = 3;
		isSnooze = false;
		goalCount = 1;
		nastyRingtoneOn = false;
		speechFinished = false;
		mCompleteDate = new SimpleDateFormat("dd.MMMM.yyyy HH:mm",
				Locale.getDefault());
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		voiceEnabled = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE", false);
		voiceRepeat = mPrefs.getBoolean("DRILL_CLOCK_REPEAT_VOICE", false);
		dateAndMessage = mPrefs.getBoolean("DRILL_CLOCK_ENABLE_VOICE_MESSAGE",
				false);
		mSpeakOutRepeater = new Timer();
		mTextToSpeech = new TextToSpeech(mContext, this); // 'this' is for the
															// OnInitListener
		mTextToSpeech
				.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
					@Override
					public void onUtteranceCompleted(String utteranceId) {
						// This only fires for utterances spoken with an utterance id, which
						// speakOut always supplies.
						speechFinished = true;
					}
				});
		isSnooze = mPrefs.getBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", false);
		goalCount = mPrefs.getInt("SET_GOAL_COUNT", 1);
		// The target is the stored count plus one, e.g. a stored 2 means 3 goals; StatusMessage
		// shows the same figure.
		goalCount++;
		String ballSizeString = context.getString(R.string.shoot_a_ball_ball_size);
		// Integer.parseInt throws NumberFormatException if the resource string is not a whole
		// number.
		radius = Integer.parseInt(ballSizeString);
		mBounds = new RectF();
		mPaint = new Paint();
		mPaint.setColor(color);
		nastyRingtoneOn = mPrefs.getBoolean("DRILL_CLOCK_SET_NASTY_RINGTONE",
				false);
		mPlay = new PlayAlarm(mContext);
		// The sound starts as soon as the ball exists; stopAlarm must take the same branch to stop
		// it.
		if (!nastyRingtoneOn) {
			mPlay.startAlarmSound();
		} else {
			mPlay.startRandomGeneratedSound();
		}
	}

	private String getDateInString() {
		Date date = new Date();
		return mCompleteDate.format(date);
	}

	private void startRepeatSpeech() {
		if (mSpeakOutRepeater != null) {
			// Ticks every second with no initial delay, but speaks only when the previous
			// utterance has finished.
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
			mSpeakOutRepeater.cancel();
			mSpeakOutRepeater = null;
		}
		if (mTextToSpeech != null) {
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
		}
	}

	@SuppressWarnings("deprecation")
	private void speakOut(String text) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "5");
		// QUEUE_FLUSH drops anything still queued, so each call replaces the current speech.
		mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	/**
	 * Example: xMax 480, radius 20 and a move to x 465 give ballRight 485, so speedX flips and x
	 * is clamped to 460.
	 */
	public void moveWithCollisionDetection(Box b) {
		x += speedX;
		y += speedY;
		float ballRight = x + radius;
		float ballLeft = x - radius;
		float ballBottom = y + radius;
		float ballTop = y - radius;
		if (ballRight > b.xMax) {
			speedX = -speedX;
			x = b.xMax - radius;
		} else if (ballLeft < b.xMin) {
			speedX = -speedX;
			x = b.xMin + radius;
		}
		if (ballBottom > b.yMax) {
			speedY = -speedY;
			y = b.yMax - radius;
		} else if (ballTop < b.yMin) {
			speedY = -speedY;
			y = b.yMin + radius;
		}
		
		// A goal counts only after a swipe has armed it, and scoring disarms it again, so each
		// goal needs a new swipe.
		if (Goal.isTouched) {
			// Only the ball's centre is tested: it must be at or above the goal's bottom edge and
			// strictly between its left and right edges.
			if (y <= Goal.bottom) {
				if (x > Goal.left && x < Goal.right) { // ball hit the goal
					Goal.addPoint();
					Goal.setTouched(false);
					speedY = -speedY;
					// Negating and then adding 2 speeds up the return, e.g. -6 becomes 6 and then
					// 8.
					speedY += 2; // add some more speed
					// Points rise by one per goal, so the equality test is reached exactly once.
					if (Goal.getPoints() == goalCount) {
						// Setting this flag ends the redraw loop in BouncingBallView.onDraw.
						Goal.setIsFinished(true);
						stopAlarm();
						if (isSnooze) {
							((BouncingBallActivity)mContext).finish();
							Intent snoozeIntent = new Intent(mContext, SnoozeActivity.class);
							snoozeIntent.putExtra("ALARM_MESSAGE", message);
							mContext.startActivity(snoozeIntent);
						} else {
							((BouncingBallActivity)mContext).finish();
							WakeLocker.release();
						}
					}
				}
			}
		}
	}

	public static void setMessage(String theMessage) {
		message = theMessage;
	}
	
	public static void setIsOneTimeAlarm(boolean oneTime) {
		isOneTimeAlarm = oneTime;
	}

	public void draw(Canvas canvas) {
		mBounds.set(x - radius, y - radius, x + radius, y + radius);
		canvas.drawOval(mBounds, mPaint);
	}
	
	/**
	 * Stops whichever sound the constructor started, re-arms the all-day alarms when the alarm
	 * repeats, then ends the speech; it runs on the final goal and when the activity is rebuilt.
	 */
	void stopAlarm() {
		if (!nastyRingtoneOn) {
			mPlay.stopAlarmSound();
		} else {
			mPlay.stopGeneratedSound();
		}
		if(!isOneTimeAlarm) {
			AlarmHelper helper = new AlarmHelper(mContext);
			helper.setAllDayAlarms();
		}
		shutDownTextToSpeech();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onInit(int status) {
		// speechFinished is set to true here so that the first repeater tick speaks straight away.
		if (status == TextToSpeech.SUCCESS) {
			int result = mTextToSpeech.setLanguage(Locale.getDefault());
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.language_not_available),
						Toast.LENGTH_LONG).show();
				// If the default locale is unusable, it falls back to UK English.
				mTextToSpeech.setLanguage(Locale.UK);
			}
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
			Toast.makeText(mContext,
					mContext.getString(R.string.language_not_init),
					Toast.LENGTH_LONG).show();
		}
	}

}
