/*
 * Robolectric tests for the arithmetic alarm screen, driven only through its views: the sum is
 * three text views (first number, operator, second number), an answer goes into an edit field and
 * is sent with the OK button, and results are read from the score text, the latest toast, the
 * finishing state and the music stream volume. Each test first gets a screen from
 * AlarmScreens.open, then uses the helpers below to read the sum, compute its answer and submit
 * one. The last test also checks the back-button code dialog on four game screens, and the
 * preference that switches that dialog off.
 */
package de.ixvavan.mathgeniuslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import de.ixvavan.drillclockalarmslite.AlarmScreens;
import de.ixvavan.drillclocklite.R;
import de.ixvavan.electricitylite.MagneticFieldActivity;
import de.ixvavan.lightsonlite.LightsOnActivity;
import de.ixvavan.tictactoelite.TicTacToeActivity;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MathGeniusActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The tests expect the music stream at 9 while the alarm rings and at 3 once it has been
	 * stopped.
	 */
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private MathGeniusActivity activity;

	/**
	 * Back must bring up a showing dialog titled with the emergency-stop string; the code is typed
	 * into the dialog's only view, an EditText, and confirmed. Idling the main looper runs
	 * whatever the click posted, so the caller's asserts see its effect.
	 */
	private void enterCode(Activity screen, String code) {
		screen.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.drill_clock_preferences_enable_emergency_stop_alarm_title),
				shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Joins first number, operator and second number, for example "12+7", so a test can tell
	 * whether a new sum was drawn.
	 */
	private String shownSum() {
		return text(R.id.math_genius_first_number_view) + text(R.id.math_genius_calculating_view)
				+ text(R.id.math_genius_second_number_view);
	}

	/**
	 * Applies the shown operator to the two parsed numbers; every operator other than +, - and *
	 * falls to integer division, which is how ":" is handled, for example 12, ":" and 4 give 3.
	 */
	private int rightAnswer() {
		int a = Integer.parseInt(text(R.id.math_genius_first_number_view));
		int b = Integer.parseInt(text(R.id.math_genius_second_number_view));
		switch (text(R.id.math_genius_calculating_view)) {
		case "+": return a + b;
		case "-": return a - b;
		case "*": return a * b;
		default: return a / b;
		}
	}

	/**
	 * No looper idling here: the toast and score are read straight after the click.
	 */
	private void answer(String value) {
		((EditText) activity.findViewById(R.id.math_genius_result_view)).setText(value);
		activity.findViewById(R.id.math_genius_ok_button).performClick();
	}

	@Test
	public void rightAnswersUpToTheSetCountStopTheAlarmAndFinish() {
		activity = AlarmScreens.open(3, MathGeniusActivity.class);
		// The score reads "right/needed", so "0/2" means two right answers are needed.
		assertEquals("0/2", text(R.id.math_genius_score_view));
		answer(Integer.toString(rightAnswer()));
		assertEquals("Right!", ShadowToast.getTextOfLatestToast());
		assertEquals("1/2", text(R.id.math_genius_score_view));
		assertFalse(activity.isFinishing());
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		answer(Integer.toString(rightAnswer()));
		assertEquals("2/2", text(R.id.math_genius_score_view));
		assertTrue(activity.isFinishing());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void wrongAnswerShowsWrongAndANewSumWhileAnEmptyOneChangesNothing() {
		activity = AlarmScreens.open(3, MathGeniusActivity.class);
		String sum = shownSum();
		// An empty answer must leave no toast and keep the same sum.
		answer("");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(sum, shownSum());

		// Five answers that are one too high must each give "Wrong!", clear the field and keep the
		// score; at least one of them must draw a different sum, since a random redraw can repeat
		// the old one.
		Set<String> sums = new HashSet<String>();
		sums.add(sum);
		for (int i = 0; i < 5; i++) {
			answer(Integer.toString(rightAnswer() + 1));
			assertEquals("Wrong!", ShadowToast.getTextOfLatestToast());
			assertEquals("", text(R.id.math_genius_result_view));
			sums.add(shownSum());
		}
		assertTrue(sums.size() > 1);
		assertEquals("0/2", text(R.id.math_genius_score_view));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void divisionIsWholeWithNonZeroDivisorAndSubtractionNeverNegative() {
		activity = AlarmScreens.open(3, MathGeniusActivity.class);
		Set<String> seen = new HashSet<String>();
		// 400 fresh sums give enough draws to see both ":" and "-"; divisions must come out whole
		// with a nonzero divisor, and subtractions must never go below zero.
		for (int i = 0; i < 400; i++) {
			activity.findViewById(R.id.math_genius_new_button).performClick();
			String op = text(R.id.math_genius_calculating_view);
			int a = Integer.parseInt(text(R.id.math_genius_first_number_view));
			int b = Integer.parseInt(text(R.id.math_genius_second_number_view));
			seen.add(op);
			if (op.equals(":")) {
				assertTrue(a + ":" + b, b != 0 && a % b == 0);
			} else if (op.equals("-")) {
				assertTrue(a + "-" + b, a - b >= 0);
			}
		}
		assertTrue(seen.contains(":") && seen.contains("-"));
	}

	@Test
	public void backAsksForTheEmergencyCodeInEveryGameModeUnlessDisabled() throws Exception {
		// Modes and screen classes are paired by index.
		int[] modes = {3, 5, 6, 8};
		Class<?>[] screens = {MathGeniusActivity.class, LightsOnActivity.class, MagneticFieldActivity.class, TicTacToeActivity.class};
		for (int i = 0; i < modes.length; i++) {
			Activity screen = AlarmScreens.open(modes[i], screens[i].asSubclass(Activity.class));
			// "1" is a wrong code: wrong-password toast, the screen stays open and the alarm
			// volume stays at 9.
			enterCode(screen, "1");
			assertEquals(screen.getString(R.string.password_wrong_message), ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
			assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

			// The repeater is fetched before the right code is entered, so assertCancelled checks
			// the timer this screen was using.
			Timer repeater = AlarmScreens.repeater(screen);
			enterCode(screen, "0");
			assertTrue(screens[i].getSimpleName(), screen.isFinishing());
			assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			AlarmScreens.assertCancelled(repeater);
		}
		// With the emergency stop switched off, back must open no dialog and must not finish the
		// screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DRILL_CLOCK_EMERGENCY_STOP_ENABLED", false).commit();
		for (int i = 0; i < modes.length; i++) {
			Activity screen = AlarmScreens.open(modes[i], screens[i].asSubclass(Activity.class));
			// Clears the dialog left over from earlier screens, so assertNull only sees this back
			// press.
			ShadowAlertDialog.reset();
			screen.onBackPressed();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(screen.isFinishing());
		}
	}
}
