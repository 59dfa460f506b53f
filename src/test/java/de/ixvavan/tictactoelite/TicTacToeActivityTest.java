/*
 * Robolectric tests for the tic-tac-toe alarm game, where the CPU plays X and the player plays O.
 * board() reads the nine buttons row by row into a string with "_" for empty, and stage() writes
 * such a string back with taken fields disabled. Clicking a field places the player's O and then
 * the CPU replies. The points view shows "needed/won", and the go-forward button starts a new
 * round in which the CPU opens again.
 */
package de.ixvavan.tictactoelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import de.ixvavan.drillclockalarmslite.AlarmScreens;
import de.ixvavan.drillclocklite.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicTacToeActivityTest {

	private static final int[] FIELDS = {R.id.tic_tac_toe_button_1, R.id.tic_tac_toe_button_2, R.id.tic_tac_toe_button_3,
			R.id.tic_tac_toe_button_4, R.id.tic_tac_toe_button_5, R.id.tic_tac_toe_button_6,
			R.id.tic_tac_toe_button_7, R.id.tic_tac_toe_button_8, R.id.tic_tac_toe_button_9};
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private TicTacToeActivity activity;

	private void openGame() {
		activity = AlarmScreens.open(8, TicTacToeActivity.class);
	}

	private Button field(int i) {
		return (Button) activity.findViewById(FIELDS[i]);
	}

	private String board() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 9; i++) {
			String t = field(i).getText().toString();
			b.append(t.isEmpty() ? "_" : t);
		}
		return b.toString();
	}

	/** Lays out the board the way the game keeps it: the fields' texts, taken fields disabled. */
	private void stage(String board) {
		for (int i = 0; i < 9; i++) {
			char c = board.charAt(i);
			field(i).setText(c == '_' ? "" : String.valueOf(c));
			field(i).setEnabled(c == '_');
		}
	}

	private String points() {
		return ((TextView) activity.findViewById(R.id.tic_tac_toe_points_view)).getText().toString();
	}

	@Test
	public void cpuOpensAndTheSetNumberOfPlayerWinsStopsTheAlarm() {
		openGame();
		// Exactly one X after opening: the CPU has moved first.
		assertEquals(8, board().replace("X", "").length());
		assertEquals("2/0", points());

		// Clicking field 2 completes the top row of O.
		stage("OO______X");
		field(2).performClick();
		assertEquals("You win!", ShadowToast.getTextOfLatestToast());
		assertEquals("2/1", points());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.tic_tac_toe_go_forward).performClick();
		assertEquals(8, board().replace("X", "").length());
		// Clicking field 0 completes the left column (0, 3, 6), the second needed win, so the
		// alarm stops.
		stage("___O__O__");
		field(0).performClick();
		assertEquals("2/2", points());
		assertTrue(activity.isFinishing());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void cpuLineAndFullBoardAreReported() throws Exception {
		openGame();
		// After the player takes 4, field 2 is the CPU's only free field, and it completes the
		// CPU's top row.
		stage("XX_O_XOXO");
		field(4).performClick();
		assertEquals("XXXOOXOXO", board());
		assertEquals("The CPU wins!", ShadowToast.getTextOfLatestToast());
		assertEquals("2/0", points());

		activity.findViewById(R.id.tic_tac_toe_go_forward).performClick();
		// Seven fields are taken, so fieldsReserved is set to 7 to match; the player takes 1, the
		// CPU fills 0, and the board is full with no line.
		stage("__XXOOOXX");
		Field reserved = TicTacToeActivity.class.getDeclaredField("fieldsReserved");
		reserved.setAccessible(true);
		reserved.setInt(activity, 7);
		field(1).performClick();
		assertEquals("XOXXOOOXX", board());
		assertEquals("Nobody has won.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void trickyCpuTakesItsWinningFieldFirstElseBlocksThePlayer() {
		// The tricky level prefers its own win to a block.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DRILL_CLOCK_TIC_TAC_TOE_LEVEL", true).commit();
		openGame();
		// After the player takes 4, O at 3 and 4 threatens 5, but X wins at 2 first.
		stage("XX_O_____");
		field(4).performClick();
		assertEquals("XXXOO____", board());
		assertEquals("The CPU wins!", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.tic_tac_toe_go_forward).performClick();
		// After the player takes 4, X at 8 has no winning field, so the CPU blocks O's row at 5.
		stage("___O____X");
		field(4).performClick();
		assertEquals("___OOX__X", board());
	}
}
