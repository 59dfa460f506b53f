/*
 * These tests check the first-run flow of the main screen and its navigation. The EULA dialog
 * shows on every launch until it is accepted. OK stores the acceptance and opens the manual hint,
 * while Cancel closes the screen without storing anything. Each of the four buttons starts its own
 * screen.
 */
package de.ixvavan.drillclocklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.ixvavan.drillclockinfolite.DrillClockInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DrillClockMainActivityTest {

	@Test
	public void freshStartShowsEulaAndOkStoresAcceptanceThenAsksAboutManual() {
		DrillClockMainActivity activity = Robolectric.setupActivity(DrillClockMainActivity.class);
		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		TextView text = eula.findViewById(android.R.id.message);
		// Only a fragment of the EULA text is checked, not the whole text.
		assertTrue(text.getText().toString().contains("End User Licence Agreement"));

		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button listener is delivered through the main looper handler, so the looper is idled
		// before the preference is read.
		ShadowLooper.idleMainLooper();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("OMD_DRILL_CLOCK_EULA_ACCEPT", false));
		AlertDialog manual = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The manual hint must be a new dialog, not the EULA one reused.
		assertTrue(manual != eula && manual.isShowing());
		assertEquals(activity.getString(R.string.please_read_manual_warning),
				((TextView) manual.findViewById(android.R.id.message)).getText().toString());

		// reset() forgets the dialogs seen so far, so a null after a second launch proves the
		// stored acceptance suppresses the EULA; preferences persist within the test.
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(DrillClockMainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cancelOnEulaFinishes() {
		DrillClockMainActivity activity = Robolectric.setupActivity(DrillClockMainActivity.class);
		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		// The flag is read with a default of false, so it must never have been written as true.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("OMD_DRILL_CLOCK_EULA_ACCEPT", false));
	}

	@Test
	public void eachButtonStartsItsScreen() {
		DrillClockMainActivity activity = Robolectric.setupActivity(DrillClockMainActivity.class);
		int[] buttons = {R.id.main_timer_button, R.id.main_modus_buttton, R.id.main_preferences_button, R.id.main_info_button};
		Class<?>[] screens = {TimerView.class, OptionsActivity.class, DrillClockPreferenceActivity.class, DrillClockInfoActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity consumes the intent, so each round sees only the start made
			// by its own click.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
