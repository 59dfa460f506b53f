/*
 * Plays an alarm either as a ringtone through MediaPlayer with optional vibration, or as a
 * computed sine tone through a static AudioTrack, and can raise the music stream volume step by
 * step on a timer. Settings come from the default shared preferences: the constructor reads the
 * volume ramp settings and records the current music volume, while each start method reads the
 * sound and vibration switches when it is called. startAlarmSound pairs with stopAlarmSound, and
 * startRandomGeneratedSound pairs with stopGeneratedSound. Each stop method restores the recorded
 * volume and cancels the ramp timer, which both playback paths share along with its counter
 * minVolume.
 */
package de.ixvavan.drillclockalarmslite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayAlarm {
	
	private MediaPlayer mAlarmPlayer;

	private SharedPreferences mPrefs;
	private AudioManager mAudioManager;
	private Vibrator mVibrator;
	private AudioTrack mAudioTrack;
		
	private Context mContext;
	private Timer mIncreaseVolumeTimer;
	
	/**
	 * Holds the last vibration pattern read by vibrate, as strings of millisecond durations.
	 */
	private ArrayList<String> patternValues = new ArrayList<String>();
	
	// generated Sound
	private boolean letRun = true;
	
	/**
	 * Music stream volume captured in the constructor; both stop methods set the stream back to
	 * it.
	 */
	private int userVolume = 2;
	private boolean isIncreasingVolume = false;
	private int increasePeriod = 1;
	/**
	 * Next volume the ramp will set; the timer task adds one on every tick, so it moves on from
	 * its starting value while a ramp runs.
	 */
	private int minVolume = 0;
	private int maxVolume = 0;
	
	private int duration = 5; // seconds
    private final int sampleRate = 8000;
    /**
     * 5 s at 8000 Hz gives 40000 samples, and the byte buffer below needs two bytes per 16-bit
     * sample, 80000 bytes.
     */
    private int numSamples = duration * sampleRate;
    private final double sample[] = new double[numSamples];
    private double freqOfTone = 400;
    private final byte generatedSnd[] = new byte[2 * numSamples];
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * this object, and generated-tone playback starts on that thread.
     */
    private Handler handler = new Handler();
	
	public PlayAlarm(final Context ctx) {
	
		mContext = ctx;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);			
		mPrefs = prefs;		
		
		isIncreasingVolume = prefs.getBoolean(
				"DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_ON_OFF", false);

		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		// Stored preference values are offset by one: with the defaults the ramp period is 2 s,
		// the start volume 2 and the stop volume 6.
		increasePeriod = prefs.getInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_PERIOD", 1) + 1;
		minVolume = prefs.getInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MIN", 1) + 1;
		maxVolume = prefs.getInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MAX", 5) + 1;

		// If the start volume would exceed the stop volume, the ramp begins from 0 instead.
		if (minVolume > maxVolume) {
			minVolume = 0;
		}
				
		userVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void startAlarmSound() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		boolean ringtoneOn = prefs.getBoolean("DRILL_CLOCK_RINGTONE_ON_OFF",
				true);
		boolean ringtoneRepeat = prefs.getBoolean(
				"DRILL_CLOCK_RINGTONE_REPEAT_ON_OFF", false);
		boolean randomUri = prefs.getBoolean("DRILL_CLOCK_RANDOM_RINGTONE",
				false);

		// Any failure here, including a null player from MediaPlayer.create, is caught and
		// ignored, so vibration and the volume ramp below still run.
		try {
			if (randomUri) {
				mAlarmPlayer = MediaPlayer.create(mContext,
						getRandomRingtoneUri());
			} else {
				mAlarmPlayer = MediaPlayer.create(mContext, getAlarmUri());
			}

			if (ringtoneRepeat) {
				mAlarmPlayer.setLooping(true);
			}

			// The player is created even when the ringtone is switched off, only not started;
			// stopAlarmSound still releases it.
			if (ringtoneOn) {
				mAlarmPlayer.setWakeMode(mContext,
						PowerManager.FULL_WAKE_LOCK);
				mAlarmPlayer.start();
			}
		} catch (Exception e) {
		}

		boolean repeat = prefs.getBoolean("DRILL_CLOCK_VIBRATION_REPEAT_ON_OFF",
				false);
		// A repeat index of 0 makes the Vibrator loop the pattern from its start, while -1 plays
		// it once.
		if (repeat) {
			vibrate(0);
		} else {
			vibrate(-1);
		}
		
		if (isIncreasingVolume) {
			// start Volume Increase
			startIncreaseVolume();
		}
	}

	@SuppressWarnings("deprecation")
	private void increaseVolume(int volume) {
	
		// With the defaults, ticks every 2 s set the volume to 2, 3, 4 and 5; when the counter
		// reaches 6 the timer is cancelled without setting it.
		if (volume < maxVolume) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
					AudioManager.FLAG_ALLOW_RINGER_MODES);
		} else {
			if (mIncreaseVolumeTimer != null) {
				mIncreaseVolumeTimer.cancel();
			}
		}

	}

	private void startIncreaseVolume() {

		mIncreaseVolumeTimer = new Timer();

		TimerTask increaseVolumeTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread, first at once and then every increasePeriod seconds.
				increaseVolume(minVolume);
				minVolume += 1;
			}
		};
		
		mIncreaseVolumeTimer.schedule(increaseVolumeTask, 0,
				increasePeriod * 1000);
	}	
	
	public void stopAlarmSound() {

		// stop ringtone; a player that never started or has ended is released too
		if (mAlarmPlayer != null) {
			if (mAlarmPlayer.isPlaying()) {
				mAlarmPlayer.stop();
			}
			mAlarmPlayer.release();
			mAlarmPlayer = null;
		}

		// stop vibration
		if (mVibrator != null) {
			mVibrator.cancel();
		}

		// reset volume
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, userVolume,
					AudioManager.FLAG_ALLOW_RINGER_MODES);
		}

		// stop Volume Increase
		if (mIncreaseVolumeTimer != null) {
			mIncreaseVolumeTimer.cancel();
			mIncreaseVolumeTimer = null;
		}
		
	}

	private Uri getAlarmUri() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);			
		String ringtoneUri = prefs.getString("DRILL_CLOCK_ALARM_SOUND_URI", "false");

		Uri alert;
		
		// "false" is the default that means no URI was saved; the fallbacks then try the default
		// alarm, notification and ringtone sounds in that order.
		if (ringtoneUri.equals("false") || ringtoneUri.equals("")) {
			 alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			 if (alert == null) {
				 alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	             if (alert == null) {
	            	 alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	             }
			}
		} else {
			alert = Uri.parse(ringtoneUri);
		}

		return alert;
	}

	private ArrayList<String> getVibratePatterns() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		ArrayList<String> patternList = new ArrayList<String>();
		patternList.clear();

		// Entries are millisecond durations that alternate off and on, starting with off; the
		// default "0,500" means no delay, then one 500 ms buzz.
		String vibratePatternString = prefs.getString("VIBRATE_PATTERN_LIST", "0,500");

		List <String> transferList = Arrays.asList(TextUtils.split(vibratePatternString, ","));

		if (vibratePatternString != null) {
			for (int i = 0; i < transferList.size(); i++) {
				patternList.add(transferList.get(i));
			}
		
			return patternList;
		} else {
			return patternList;
		}
	}
	
	private void vibrate(int loop) {
		
		boolean isVibrationOn = PreferenceManager.getDefaultSharedPreferences(
				mContext).getBoolean("DRILL_CLOCK_VIBRATION_ON_OFF", false);

		if (isVibrationOn) {
			mVibrator = (Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);

			try {
				// If reading the patterns fails, the previous contents of patternValues are used.
				patternValues = getVibratePatterns();
			} catch (Exception e) {
			}
			
			long[] vibratePattern;
			int size = patternValues.size();
			
			// An empty pattern list falls back to {0, 1000}: no delay, then a single one-second
			// buzz.
			if (size == 0) {
				vibratePattern = new long[2];
				vibratePattern[1] = 1000;
			} else {
				vibratePattern = new long[size];
				for (int i=0; i<patternValues.size(); i++) {
					vibratePattern[i] = Long.parseLong(patternValues.get(i));
				}
			}
			
			mVibrator.vibrate(vibratePattern, loop);			
		}
	}
	
	private Uri getRandomRingtoneUri() {
		
		ArrayList<Uri> ringtoneList = new ArrayList<Uri>();
		
		RingtoneManager ringtoneManager = new RingtoneManager(mContext);
		
		ringtoneManager.setType(RingtoneManager.TYPE_ALL);
    	Cursor ringtoneCursor = ringtoneManager.getCursor();
    	
        // getRingtoneUri takes a row position, so the loop walks positions in step with the cursor
        // and collects one URI per row.
        int ringtoneCount = ringtoneCursor.getCount();
        ringtoneCursor.moveToFirst();
        for (int i=0; i<ringtoneCount; i++) {
        	
        	Uri ringUri = ringtoneManager.getRingtoneUri(i); 
        	ringtoneList.add(ringUri);
        	ringtoneCursor.moveToNext();
        }
        
        ringtoneCursor.close();
        
        // get random URI
        Random random = new Random();
        // Picks any index from 0 to size - 1 with equal chance.
        int r = random.nextInt(ringtoneList.size());
  
		return ringtoneList.get(r);
	}
	
	public void startRandomGeneratedSound() {
		
		// generate Tone
	        
        freqOfTone = 7000;
        
        SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		boolean ringtoneOn = prefs.getBoolean("DRILL_CLOCK_RINGTONE_ON_OFF",
				true);
		
		boolean randomUri = prefs.getBoolean("DRILL_CLOCK_RANDOM_RINGTONE", false);
		
		if (randomUri) {
			try {
				Random random = new Random();
				// The random frequency ranges from 400 to 30399 Hz.
				freqOfTone = random.nextInt(30000) + 400;
				
			} catch (Exception e) { } 
		}
		
        if (ringtoneOn) {
        	// The tone is computed off the calling thread, and playback is posted to handler only
        	// after the buffer is full.
        	Thread thread = new Thread(new Runnable() {
        		public void run() {
        			generateTone();
        			handler.post(new Runnable() {
        				public void run() {
        					playGeneratedTone();
        				}
        			});
        		}
        	});
        	
        	thread.start();
        }
		
	}		
	
	private void generateTone() {
		
	    for (int i = 0; i < numSamples; ++i) {  // Fill the sample array
	        // Sample i of a sine wave at freqOfTone Hz, so every value stays within -1 to 1.
	        sample[i] = Math.sin(freqOfTone * 2 * Math.PI * i / (sampleRate));
	    }
	        // convert to 16 bit pcm sound array
	        // assumes the sample buffer is normalized.
	    int idx = 0;
	    for (final double dVal : sample) {
	            // scale to maximum amplitude
	        final short val = (short) ((dVal * 32767));
	            // in 16 bit wav PCM, first byte is the low order byte
	        generatedSnd[idx++] = (byte) (val & 0x00ff);
	        generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
	    }
	}
	
	private void playGeneratedTone(){

		// Static mode, with the buffer size equal to the whole 80000-byte tone.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
				AudioTrack.MODE_STATIC);

		mAudioTrack.write(generatedSnd, 0, generatedSnd.length);
		// Loop points count frames: 80000 / 2 = 40000 frames covers the whole tone, and a loop
		// count of -1 repeats it until stopped.
		mAudioTrack.setLoopPoints(0, generatedSnd.length / 2, -1);
		mAudioTrack.play();
	    
		if (isIncreasingVolume) {
			// start Volume Increase
			startIncreaseVolume();
		}
	}
	
	public void stopGeneratedSound() {
		
		letRun = false;
		
		if (mAudioTrack != null) {
			// The track is flushed, stopped and released only while it reports that it is playing.
			if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mAudioTrack.flush();
				mAudioTrack.stop();
				mAudioTrack.release();
				Log.d("spy", "STOP");
			}
		}
		
		// reset volume
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, userVolume,
					AudioManager.FLAG_ALLOW_RINGER_MODES);
		}

		// stop Volume Increase
		if (mIncreaseVolumeTimer != null) {
			mIncreaseVolumeTimer.cancel();
			mIncreaseVolumeTimer = null;
		}				
	}
}
