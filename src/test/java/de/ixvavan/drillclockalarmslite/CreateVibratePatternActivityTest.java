/*
 * Checks the vibrate pattern editor. Pairs of pause and vibration are added through the add
 * dialog, shown as alternating tiles, and played on the vibrator. They are saved as a comma list,
 * restored on the next start, and removed a pair at a time with minus.
 */
package de.ixvavan.drillclockalarmslite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import de.ixvavan.drillclocklite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateVibratePatternActivityTest {

	/**
	 * Opens the add dialog, sets the two pickers and confirms; idling the main looper runs
	 * anything the click posted before the next check.
	 */
	private void addPair(CreateVibratePatternActivity activity, int pause, int vibration) {
		activity.findViewById(R.id.create_vibrate_pattern_add_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.create_vibrate_pattern_dialog_pause_picker)).setValue(pause);
		((NumberPicker) dialog.findViewById(R.id.create_vibrate_pattern_dialog_vibrate_picker)).setValue(vibration);
		dialog.findViewById(R.id.create_vibrate_pattern_dialog_ok_button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private ViewGroup container(CreateVibratePatternActivity activity) {
		return activity.findViewById(R.id.create_vibrate_pattern_pattern_container);
	}

	/**
	 * Checks tile count, text and colour: even positions are pauses in the pressed orange, odd
	 * ones vibrations in plain orange.
	 */
	private void assertShows(CreateVibratePatternActivity activity, String... values) {
		ViewGroup container = container(activity);
		assertEquals(values.length, container.getChildCount());
		int pause = activity.getColor(R.color.light_orange_pressed);
		int vibration = activity.getColor(R.color.light_orange);
		for (int i = 0; i < values.length; i++) {
			TextView view = (TextView) container.getChildAt(i);
			assertEquals(values[i], view.getText().toString());
			assertEquals(i % 2 == 0 ? pause : vibration, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
		}
	}

	@Test
	public void addedPairsShowPlayAndSaveThenReopenWithThem() {
		CreateVibratePatternActivity activity = Robolectric.setupActivity(CreateVibratePatternActivity.class);
		assertShows(activity);
		addPair(activity, 2, 3);
		addPair(activity, 1, 5);
		// (2,3) then (1,5) give pause 200, vibrate 300, pause 100 and vibrate 500.
		assertShows(activity, "200", "300", "100", "500");

		activity.findViewById(R.id.create_vibrate_pattern_play_button).performClick();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] {200, 300, 100, 500}, shadowOf(vibrator).getPattern());
		// A repeat index of -1 plays the pattern once.
		assertEquals(-1, shadowOf(vibrator).getRepeat());

		activity.findViewById(R.id.create_vibrate_pattern_save_button).performClick();
		assertEquals("200,300,100,500", PreferenceManager.getDefaultSharedPreferences(activity).getString("VIBRATE_PATTERN_LIST", null));
		assertEquals(activity.getString(R.string.saved_message), ShadowToast.getTextOfLatestToast());
		// A new activity reads the saved list back into tiles.
		assertShows(Robolectric.setupActivity(CreateVibratePatternActivity.class), "200", "300", "100", "500");
	}

	@Test
	public void minusRemovesTheLastPairAndLeavesAnEmptyListAlone() {
		CreateVibratePatternActivity activity = Robolectric.setupActivity(CreateVibratePatternActivity.class);
		addPair(activity, 2, 3);
		addPair(activity, 1, 5);
		// One press removes the last pause and vibration together.
		activity.findViewById(R.id.create_vibrate_pattern_minus_button).performClick();
		assertShows(activity, "200", "300");
		activity.findViewById(R.id.create_vibrate_pattern_minus_button).performClick();
		// The second press empties the list, and the third finds nothing to remove.
		activity.findViewById(R.id.create_vibrate_pattern_minus_button).performClick();
		assertShows(activity);
		addPair(activity, 4, 1);
		// Adding after that starts a fresh list.
		assertShows(activity, "400", "100");
	}
}
