/*
 * Shows the alarm settings screen built from an XML preference layout and keeps its custom-handled
 * entries in step with the shared preferences behind it. onCreate loads the layout, then init
 * looks up the preferences, the editor and the music stream's top volume, and setListeners
 * attaches a click handler to each custom entry. Most handlers open a number-picker dialog from
 * getSetCountDialog. That dialog's buttons write the shared fields setValue and countValue, and
 * each handler's dismiss listener then commits countValue under its own key only when OK was
 * pressed. The ringtone summary is refreshed at start and again whenever the sound URI key
 * changes.
 */
package de.ixvavan.drillclocklite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.widget.NumberPicker;
import android.widget.Toast;

import de.ixvavan.drillclockalarmslite.CreateVibratePatternActivity;
import de.ixvavan.lightsonlite.ScanLightStrengthForQuitAlarmActivity;

public class DrillClockPreferenceActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener
{
	/**
	 * Its summary shows the chosen sound's title, or the default text when none is stored or the
	 * sound cannot be loaded.
	 */
	private RingtonePreference mRingtonePreference;
	
	private Preference mLoadProfilePreference;
	private Preference mSaveProfilePreference;
	private Preference mSetVibratePatternPreference;
	private Preference mShootAGoalPreference;
	private Preference mSnoozeTimePreference;
	private Preference mMathGeniusCountPreference;
	private Preference mMathGeniusLevelPreference;
	private Preference mMorningExerciseLevelPreference;
	private Preference mLightsOnScanLightPreference;
	private Preference mTicTacToePreference;
	private Preference mIncreaseVolumePeriodPreference;
	private Preference mIncreaseVolumeMin;
	private Preference mIncreaseVolumeMax;
	
	private SharedPreferences mSharedPrefs;
	/**
	 * One editor, opened in init, is shared by every dismiss listener; each commit writes only the
	 * single key that listener put.
	 */
	private SharedPreferences.Editor mEditor;
	
	/**
	 * Labels for the ten picker positions 0 to 9 used by the two-argument getSetCountDialog.
	 */
	private String[] nums = new String[10];
	
	/**
	 * Set by the count dialogs' buttons just before they dismiss: true after OK, false after
	 * Cancel. The dismiss listener reads it to decide whether to save.
	 */
	private boolean setValue = false;
	/**
	 * Picker index chosen by the last OK press, not the label shown; picking "5" leaves 4 here.
	 */
	private int countValue = 1;
	
	/**
	 * Top volume index of the music stream, read in init and used as the number of entries in the
	 * volume min and max pickers; the 1 only holds until init runs.
	 */
	private int streamMaxVolume = 1;
	private AudioManager mAudioManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be loaded first, because init looks up preferences by key and
		// getPreferenceScreen returns the screen that this call builds.
		addPreferencesFromResource(R.xml.drill_clock_preference_layout);
		
		// init has to run before setListeners, which attaches handlers to the preference fields
		// that init fills.
		init();
		setListeners();
	}
	
	private void init()
	{
		// Uses the screen's own SharedPreferences, so values saved here are the ones the XML
		// entries read and write.
		mSharedPrefs = getPreferenceScreen().getSharedPreferences();
		// Lets onSharedPreferenceChanged see the URI that the ringtone picker writes, so the
		// summary follows a new choice.
		mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
		mEditor = mSharedPrefs.edit();
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		mRingtonePreference = (RingtonePreference)findPreference("DRILL_CLOCK_ALARM_SOUND_URI");
		// mSharedPrefs and mRingtonePreference are both set by this point, and setRingtoneUriTitle
		// needs both.
		setRingtoneUriTitle();
		
		mLoadProfilePreference = findPreference("DRILL_CLOCK_LOAD_PROFILES");
		mSaveProfilePreference = findPreference("DRILL_CLOCK_SAVE_PROFILES");
		mSetVibratePatternPreference = findPreference("DRILL_CLOCK_CREATE_VIBRATION_PATTERN");
		mShootAGoalPreference = findPreference("SET_GOAL_COUNT");
		mSnoozeTimePreference = findPreference("SET_SNOOZE_TIME");
		mMathGeniusCountPreference = findPreference("SET_MATH_GENIUS_COUNT");
		mMathGeniusLevelPreference = findPreference("SET_MATH_GENIUS_LEVEL");
		mMorningExerciseLevelPreference = findPreference("SET_MORNING_EXERCISE_LEVEL");
		mLightsOnScanLightPreference = findPreference("DRILL_CLOCK_SCAN_LIGHT_STRENGTH");
		mTicTacToePreference = findPreference("SET_TIC_TAC_TOE_WIN_COUNT");
		mIncreaseVolumePeriodPreference = findPreference("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_PERIOD");
		mIncreaseVolumeMin = findPreference("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MIN");
		mIncreaseVolumeMax = findPreference("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MAX");
		
		// Fills nums with "1" to "10", so label i+1 sits at picker index i.
		for(int i = 0; i < nums.length; i++)
		{
			nums[i] = Integer.toString(i + 1);
		}
	}
	
	private void setListeners()
	{
		// Load and save only show a notice. Returning true marks the click as handled, so the
		// preference does no further click handling.
		mLoadProfilePreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Toast.makeText(DrillClockPreferenceActivity.this, R.string.option_only_in_pro_version_warning, Toast.LENGTH_LONG).show();
				return true;
			}
		});
		
		mSaveProfilePreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Toast.makeText(DrillClockPreferenceActivity.this, R.string.option_only_in_pro_version_warning, Toast.LENGTH_LONG).show();
				return true;
			}
		});
		
		// Opens the pattern editor. Returning false leaves the preference's own click handling to
		// run as well.
		mSetVibratePatternPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent startCreatePattern = new Intent(DrillClockPreferenceActivity.this, CreateVibratePatternActivity.class);
				startActivity(startCreatePattern);
				return false;
			}
		});
		
		mShootAGoalPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				String message = getString(R.string.drill_clock_preferences_set_goal_count_sum);
				// The stored value is a picker index and is read back as the starting position.
				// With no stored value, the default 1 selects the second entry, labelled "2".
				int value = mSharedPrefs.getInt("SET_GOAL_COUNT", 1);
				Dialog setGoalCountDialog = getSetCountDialog(message, value);
				
				// The listener is attached after the dialog is built, so each dialog saves under
				// its own key while sharing the same button code.
				setGoalCountDialog.setOnDismissListener(new OnDismissListener()
				{
					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// Both buttons set setValue before dismissing, and the dialog cannot be
						// closed any other way, so this sees the choice made in this dialog.
						// Cancel leaves the stored value alone.
						if(setValue)
						{
							mEditor.putInt("SET_GOAL_COUNT", countValue);
							// commit writes synchronously and fires onSharedPreferenceChanged,
							// which acts only on the sound URI key.
							mEditor.commit();
						}
					}
				});
				setGoalCountDialog.show();
				
				return false;
			}
		});
		
		mSnoozeTimePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				String message = getString(R.string.drill_clock_preferences_set_snooze_time_sum);
				int value = mSharedPrefs.getInt("SET_SNOOZE_TIME", 1);
				Dialog setSnoozeCountDialog = getSetCountDialog(message, value);
				
				setSnoozeCountDialog.setOnDismissListener(new OnDismissListener()
				{
					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if(setValue)
						{
							mEditor.putInt("SET_SNOOZE_TIME", countValue);
							mEditor.commit();
						}
					}
				});
				
				setSnoozeCountDialog.show();
				
				return false;
			}
		});
		
		mMathGeniusCountPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				String message = getString(R.string.drill_clock_preferences_set_math_genius_count_sum);
				int value = mSharedPrefs.getInt("SET_MATH_GENIUS_COUNT", 1);
				Dialog setMathGeniusCountDialog = getSetCountDialog(message, value);
				
				setMathGeniusCountDialog.setOnDismissListener(new OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if(setValue)
						{
							mEditor.putInt("SET_MATH_GENIUS_COUNT", countValue);
							mEditor.commit();
						}
					}
				});
				
				setMathGeniusCountDialog.show();
				
				return false;
			}
		});
		
		mMathGeniusLevelPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				String message = getString(R.string.drill_clock_preferences_set_math_genius_level_sum);
				int value = mSharedPrefs.getInt("SET_MATH_GENIUS_LEVEL", 1);
				Dialog setMathGeniusLevelDialog = getSetCountDialog(message, value);
				
				setMathGeniusLevelDialog.setOnDismissListener(new OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if(setValue)
						{
							mEditor.putInt("SET_MATH_GENIUS_LEVEL", countValue);
							mEditor.commit();
						}
					}
				});
				
				setMathGeniusLevelDialog.show();
				
				return false;
			}
		});
		
		mMorningExerciseLevelPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				String message = getString(R.string.drill_clock_preferences_morning_exercise_sum);
				int value = mSharedPrefs.getInt("SET_MORNING_EXERCISE_LEVEL", 1);
				Dialog setMorningExerciseLevelDialog = getSetCountDialog(message, value);
				
				setMorningExerciseLevelDialog.setOnDismissListener(new OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if(setValue)
						{
							mEditor.putInt("SET_MORNING_EXERCISE_LEVEL", countValue);
							mEditor.commit();
						}
					}
				});
				
				setMorningExerciseLevelDialog.show();
				
				return false;
			}
		});
		
		// Opens the light-strength scan screen; nothing is stored from here.
		mLightsOnScanLightPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent startScanLight = new Intent(DrillClockPreferenceActivity.this, ScanLightStrengthForQuitAlarmActivity.class);
				startActivity(startScanLight);
				return false;
			}
		});
		
		mTicTacToePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				String message = getString(R.string.drill_clock_preferences_tic_tac_toe_win_count_sum);
				int value = mSharedPrefs.getInt("SET_TIC_TAC_TOE_WIN_COUNT", 1);
				Dialog setTicTacToeCountDialog = getSetCountDialog(message, value);
				
				setTicTacToeCountDialog.setOnDismissListener(new OnDismissListener()
				{
					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if(setValue)
						{
							mEditor.putInt("SET_TIC_TAC_TOE_WIN_COUNT", countValue);
							mEditor.commit();
						}
					}
				});
				
				setTicTacToeCountDialog.show();
				return false;
			}
		});
		
		mIncreaseVolumePeriodPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() 
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				String message = getString(R.string.drill_clock_preferences_increase_volume_period_sum);
				int value = mSharedPrefs.getInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_PERIOD", 1);
				Dialog increaseVolumePeriodDialog = getSetCountDialog(message, value);
				
				increaseVolumePeriodDialog.setOnDismissListener(new OnDismissListener()
				{
					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if(setValue)
						{
							mEditor.putInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_PERIOD", countValue);
							mEditor.commit();
						}
					}
				});
				
				increaseVolumePeriodDialog.show();
				
				return false;
			}
		});
		
		mIncreaseVolumeMin.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				String message = getString(R.string.drill_clock_preferences_increase_set_min_increase_sum);
				int value = mSharedPrefs.getInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MIN", 1);
				// The three-argument form sizes the picker to the music stream's volume range
				// instead of the fixed ten entries. What gets saved is still the index, not the
				// label.
				Dialog increaseVolumeMinDialog = getSetCountDialog(message, value, streamMaxVolume);
				
				increaseVolumeMinDialog.setOnDismissListener(new OnDismissListener()
				{
					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if(setValue)
						{
							mEditor.putInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MIN", countValue);
							mEditor.commit();
						}
					}
				});
				
				increaseVolumeMinDialog.show();
				
				return false;
			}
		});
		
		mIncreaseVolumeMax.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				String message = getString(R.string.drill_clock_preferences_increase_set_max_increase_sum);
				int value = mSharedPrefs.getInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MAX", 1);
				Dialog increaseVolumeMaxDialog = getSetCountDialog(message, value, streamMaxVolume);
				
				increaseVolumeMaxDialog.setOnDismissListener(new OnDismissListener()
				{
					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if(setValue)
						{
							mEditor.putInt("DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MAX", countValue);
							mEditor.commit();
						}
					}
				});
				
				increaseVolumeMaxDialog.show();
				
				return false;
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only the sound URI affects anything shown here; every other key committed through the
		// editor falls through.
		if(key.equals("DRILL_CLOCK_ALARM_SOUND_URI"))
		{
			setRingtoneUriTitle();
		}
	}
	
	private void setRingtoneUriTitle()
	{
		String ringtoneUri = mSharedPrefs.getString("DRILL_CLOCK_ALARM_SOUND_URI", "");
		// An empty string is the default for a missing key and means no sound has been chosen yet.
		if(ringtoneUri.length() > 0)
		{
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUri));
			// A deleted or unreadable sound gives no ringtone; the default summary is shown then.
			String ringtoneTitle = ringtone != null ? ringtone.getTitle(this)
					: getString(R.string.drill_clock_preferences_set_ringtone_sum);
			mRingtonePreference.setSummary(ringtoneTitle);
		}
		else
		{
			mRingtonePreference.setSummary(getString(R.string.drill_clock_preferences_set_ringtone_sum));
		}
	}
	
	/**
	 * Builds, but does not show, a modal dialog whose picker offers indices 0 to 9 labelled "1" to
	 * "10" and starts at currentValue. The caller adds the dismiss listener and shows the dialog.
	 * The result arrives only through setValue and countValue.
	 */
	private Dialog getSetCountDialog(String message, int currentValue)
	{
		AlertDialog.Builder setCountBuilder = new AlertDialog.Builder(this);
		setCountBuilder.setMessage(message);
		final NumberPicker numberPicker = new NumberPicker(this);
		// A range of 0 to 9 matches the ten labels in nums, so each index has exactly one label.
		numberPicker.setMaxValue(nums.length - 1);
		numberPicker.setMinValue(0);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDisplayedValues(nums);
		// With wrapping off, NumberPicker clamps an out-of-range start value to the nearest end: a
		// stored 15 opens at index 9, labelled "10".
		numberPicker.setValue(currentValue);
		setCountBuilder.setView(numberPicker);
		// The back key and outside taps cannot close it, so it closes only through OK or Cancel,
		// and setValue is always written first.
		setCountBuilder.setCancelable(false);
		
		setCountBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Records the index, not the label; picking "7" stores 6.
				setValue = true;
				countValue = numberPicker.getValue();
				dialog.dismiss();
			}
		});
		setCountBuilder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// countValue keeps its old value; only the false flag stops the dismiss listener
				// from saving it.
				setValue = false;
				dialog.dismiss();
			}
		});

		return setCountBuilder.create();
	}
	
	/**
	 * Works the same as the two-argument form, but the labels run from "1" to maxValue. With
	 * maxValue 15, positions 0 to 14 show "1" to "15".
	 */
	private Dialog getSetCountDialog(String message, int currentValue, int maxValue)
	{
		String[] maxNums;
		AlertDialog.Builder setCountBuilder = new AlertDialog.Builder(this);
		setCountBuilder.setMessage(message);
	
		// One label per volume step, with label i+1 at index i, as in nums.
		maxNums = new String[maxValue];
		for(int i = 0; i < maxNums.length; i++)
		{
			maxNums[i] = Integer.toString(i + 1);
		}
		
		final NumberPicker numberPicker = new NumberPicker(this);
		numberPicker.setMaxValue(maxNums.length - 1);
		numberPicker.setMinValue(0);
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setDisplayedValues(maxNums);
		// Clamped like the other picker, so a stored index above maxValue minus one opens at the
		// last label.
		numberPicker.setValue(currentValue);
		setCountBuilder.setView(numberPicker);
		setCountBuilder.setCancelable(false);
		
		setCountBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				setValue = true;
				countValue = numberPicker.getValue();
				dialog.dismiss();
			}
		});
		setCountBuilder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				setValue = false;
				dialog.dismiss();
			}
		});
	
		return setCountBuilder.create();
	}
}
