/*
 * Checks in Robolectric that the options screen keeps one mode number under the preference key
 * OPTION_MODUS and shows it as the checked radio button. Every test works only through clicks and
 * the default shared preferences, so a value written by one activity must be read back by a fresh
 * one. No button offers mode 1, which is why the last test uses it as the unknown value and
 * expects it to be replaced by 0.
 */
package de.ixvavan.drillclocklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void checkingAModeStoresItsNumberAndReopeningChecksIt() {
		// Paired by index with modes, so button i must store modes[i]. The default button maps to
		// 0 and is clicked last, which moves the check away from mode 8.
		int[] buttons = {R.id.options_activity_shoot_a_goal_button, R.id.options_activity_mathematics_button,
				R.id.options_activity_gymnastics_button, R.id.options_activity_lights_on_button,
				R.id.options_activity_electricity_button, R.id.options_activity_scan_color_button,
				R.id.options_activity_tic_tac_toe_button, R.id.options_activity_default_button};
		int[] modes = {2, 3, 4, 5, 6, 7, 8, 0};
		OptionsActivity activity = Robolectric.setupActivity(OptionsActivity.class);
		assertTrue(((RadioButton) activity.findViewById(R.id.options_activity_default_button)).isChecked());
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// Using -1 as the fallback makes a missing key fail against every expected mode.
			assertEquals(modes[i], prefs().getInt("OPTION_MODUS", -1));
			OptionsActivity reopened = Robolectric.setupActivity(OptionsActivity.class);
			assertTrue(((RadioButton) reopened.findViewById(buttons[i])).isChecked());
			assertEquals(modes[i], prefs().getInt("OPTION_MODUS", -1));
		}
	}

	@Test
	public void surpriseShowsProNoticeAndFallsBackToStandard() {
		// Starts from 3 rather than 0, so the reset to 0 after the surprise click can be told
		// apart from an untouched value.
		prefs().edit().putInt("OPTION_MODUS", 3).commit();
		OptionsActivity activity = Robolectric.setupActivity(OptionsActivity.class);
		activity.findViewById(R.id.options_activity_surprise_button).performClick();
		assertEquals(activity.getString(R.string.option_only_in_pro_version_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs().getInt("OPTION_MODUS", -1));
		assertTrue(((RadioButton) activity.findViewById(R.id.options_activity_default_button)).isChecked());
	}

	@Test
	public void unknownStoredValueShowsStandardAndIsReset() {
		prefs().edit().putInt("OPTION_MODUS", 1).commit();
		OptionsActivity activity = Robolectric.setupActivity(OptionsActivity.class);
		assertTrue(((RadioButton) activity.findViewById(R.id.options_activity_default_button)).isChecked());
		assertEquals(0, prefs().getInt("OPTION_MODUS", -1));
	}
}
