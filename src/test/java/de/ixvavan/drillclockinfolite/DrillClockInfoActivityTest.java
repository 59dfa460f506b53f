/*
 * These tests check the dialogs on the info screen. The EULA and contact buttons must show their
 * raw resource texts unchanged. The more-from-developer button must warn first and start a store
 * search only after OK.
 */
package de.ixvavan.drillclockinfolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import de.ixvavan.drillclocklite.R;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DrillClockInfoActivityTest {

	/**
	 * ISO-8859-1 maps every byte to exactly one char, so the expected text is the raw file byte
	 * for byte.
	 */
	private String raw(DrillClockInfoActivity activity, int id) throws IOException {
		return new String(activity.getResources().openRawResource(id).readAllBytes(), "ISO-8859-1");
	}

	private String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void eulaAndContactDialogsShowTheRawTexts() throws IOException {
		DrillClockInfoActivity activity = Robolectric.setupActivity(DrillClockInfoActivity.class);
		int[] buttons = {R.id.drill_clock_eula_button, R.id.drill_clock_contact_button};
		int[] texts = {R.raw.eula, R.raw.contact};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(raw(activity, texts[i]), message(dialog));
			// The length check keeps the test from passing when both the resource and the dialog
			// text are empty.
			assertTrue(message(dialog).length() > 20);
		}
	}

	@Test
	public void moreFromDeveloperAsksFirstAndOkStartsTheStoreSearch() {
		DrillClockInfoActivity activity = Robolectric.setupActivity(DrillClockInfoActivity.class);
		activity.findViewById(R.id.drill_clock_more_from_developer_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.drill_clock_internet_warning), message(dialog));
		assertEquals(activity.getString(R.string.drill_clock_attention_dialog_title), shadowOf(dialog).getTitle().toString());
		// Before OK is pressed, no activity has been started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers button clicks through a handler on the main looper, so the looper
		// is idled before the started intent is read.
		ShadowLooper.idleMainLooper();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Only the prefix is checked: a view intent for a store search by publisher.
		assertTrue(store.getDataString().startsWith("market://search?q=pub:"));
	}
}
