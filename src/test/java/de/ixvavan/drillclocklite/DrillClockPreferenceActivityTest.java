/*
 * These tests check the preference screen. Opening it must store the defaults that other code
 * reads, and the ringtone summary must follow the stored URI. Number dialogs must store the picker
 * position only on OK, and volume dialogs must span the stream's maximum. The profile entries must
 * show a notice while two other entries open their screens. The helpers call the click listener
 * directly, then take the latest AlertDialog and the NumberPicker in its custom frame.
 */
package de.ixvavan.drillclocklite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import de.ixvavan.drillclockalarmslite.CreateVibratePatternActivity;
import de.ixvavan.lightsonlite.ScanLightStrengthForQuitAlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrillClockPreferenceActivityTest {

	private SharedPreferences prefs() {
		// The application's default preferences, the same file the screen writes, so values can be
		// read without keeping the activity.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void click(DrillClockPreferenceActivity activity, String key) {
		Preference preference = activity.findPreference(key);
		// Calls the click listener directly; a key whose preference has no listener gives a null
		// listener and fails here.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private NumberPicker picker(DrillClockPreferenceActivity activity, String key) {
		click(activity, key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The picker is expected to be the first child of the dialog's custom view frame.
		return (NumberPicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	private void press(int button) {
		// Clicks the button of the dialog shown last, then idles the looper so the
		// handler-delivered listener runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void openingKeepsTheDefaultsTheCodeReadsWith() {
		Robolectric.setupActivity(DrillClockPreferenceActivity.class);
		// Each default used for reading is the opposite of the value expected, so a value that was
		// never stored fails the check.
		assertEquals(true, prefs().getBoolean("DRILL_CLOCK_RINGTONE_ON_OFF", false));
		assertEquals(true, prefs().getBoolean("DRILL_CLOCK_EMERGENCY_STOP_ENABLED", false));
		assertEquals("0", prefs().getString("DRILL_CLOCK_EMERGENCY_STOP_PASSWORD", null));
		String[] off = {"DRILL_CLOCK_RINGTONE_REPEAT_ON_OFF", "DRILL_CLOCK_RANDOM_RINGTONE", "DRILL_CLOCK_VIBRATION_ON_OFF",
				"DRILL_CLOCK_VIBRATION_REPEAT_ON_OFF", "DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_ON_OFF", "DRILL_CLOCK_SET_SNOOZE_ON_OFF",
				"DRILL_CLOCK_FLASHLIGHT_ON_OFF", "DRILL_CLOCK_ENABLE_VOICE", "DRILL_CLOCK_REPEAT_VOICE", "DRILL_CLOCK_ENABLE_VOICE_MESSAGE",
				"DRILL_CLOCK_ENABLE_PROXIMITY", "DRILL_CLOCK_SET_NASTY_RINGTONE", "DRILL_CLOCK_TIC_TAC_TOE_LEVEL",
				"DRILL_CLOCK_MORNING_EXERCISE_NASTY_TALK"};
		for (String key : off) {
			// The key is passed as the message, so a failure names the preference that was not
			// stored as false.
			assertEquals(key, false, prefs().getBoolean(key, true));
		}
	}

	@Test
	public void ringtoneSummaryShowsDefaultTextThenTheChosenTitle() {
		DrillClockPreferenceActivity activity = Robolectric.setupActivity(DrillClockPreferenceActivity.class);
		Preference ringtone = activity.findPreference("DRILL_CLOCK_ALARM_SOUND_URI");
		assertEquals(activity.getString(R.string.drill_clock_preferences_set_ringtone_sum), ringtone.getSummary());
		Uri uri = Uri.parse("file:///sdcard/Alarms/wake_up.ogg");
		// The media info for the file URI is registered first; the summary then changes to the
		// file name as soon as the new URI is committed, without reopening the screen.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		prefs().edit().putString("DRILL_CLOCK_ALARM_SOUND_URI", uri.toString()).commit();
		assertEquals("wake_up.ogg", ringtone.getSummary());

		// A chosen sound that was deleted since: the screen still opens, with the default text.
		prefs().edit().putString("DRILL_CLOCK_ALARM_SOUND_URI", "content://media/internal/audio/media/404").commit();
		activity = Robolectric.setupActivity(DrillClockPreferenceActivity.class);
		assertEquals(activity.getString(R.string.drill_clock_preferences_set_ringtone_sum),
				activity.findPreference("DRILL_CLOCK_ALARM_SOUND_URI").getSummary());
	}

	@Test
	public void countDialogsStoreThePickedPositionOnOkAndNothingOnCancel() {
		DrillClockPreferenceActivity activity = Robolectric.setupActivity(DrillClockPreferenceActivity.class);
		String[] keys = {"SET_GOAL_COUNT", "SET_SNOOZE_TIME", "SET_MATH_GENIUS_COUNT", "SET_MATH_GENIUS_LEVEL",
				"SET_MORNING_EXERCISE_LEVEL", "SET_TIC_TAC_TOE_WIN_COUNT", "DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_PERIOD"};
		for (String key : keys) {
			NumberPicker picker = picker(activity, key);
			// Positions run from 0 to 9 and an unset key opens at 1; the position itself is
			// stored, so choosing 4 stores 4.
			assertEquals(9, picker.getMaxValue());
			assertEquals(1, picker.getValue());
			picker.setValue(4);
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(key, 4, prefs().getInt(key, -1));

			picker = picker(activity, key);
			assertEquals(4, picker.getValue());
			picker.setValue(7);
			// Cancel discards the picker's 7 and the stored value stays 4.
			press(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(key, 4, prefs().getInt(key, -1));
		}
	}

	@Test
	public void volumeDialogsOfferOneToTheStreamMaximum() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// With a stream maximum of 6, positions 0 to 5 are labelled "1" to "6"; choosing position
		// 5, shown as "6", stores 5.
		shadowOf(audio).setStreamMaxVolume(6);
		DrillClockPreferenceActivity activity = Robolectric.setupActivity(DrillClockPreferenceActivity.class);
		for (String key : new String[] {"DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MIN", "DRILL_CLOCK_RINGTONE_INCREASE_VOLUME_MAX"}) {
			NumberPicker picker = picker(activity, key);
			assertArrayEquals(new String[] {"1", "2", "3", "4", "5", "6"}, picker.getDisplayedValues());
			assertEquals(5, picker.getMaxValue());
			picker.setValue(5);
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(key, 5, prefs().getInt(key, -1));
		}
	}

	@Test
	public void profilesShowProNoticeAndEntriesOpenTheirScreens() {
		DrillClockPreferenceActivity activity = Robolectric.setupActivity(DrillClockPreferenceActivity.class);
		String notice = activity.getString(R.string.option_only_in_pro_version_warning);
		for (String key : new String[] {"DRILL_CLOCK_LOAD_PROFILES", "DRILL_CLOCK_SAVE_PROFILES"}) {
			// The toast record is cleared so the latest toast must come from this click.
			ShadowToast.reset();
			click(activity, key);
			assertEquals(notice, ShadowToast.getTextOfLatestToast());
		}
		String[] keys = {"DRILL_CLOCK_CREATE_VIBRATION_PATTERN", "DRILL_CLOCK_SCAN_LIGHT_STRENGTH"};
		Class<?>[] screens = {CreateVibratePatternActivity.class, ScanLightStrengthForQuitAlarmActivity.class};
		for (int i = 0; i < keys.length; i++) {
			click(activity, keys[i]);
			// Each entry starts its screen from the preference activity, checked by class name.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
