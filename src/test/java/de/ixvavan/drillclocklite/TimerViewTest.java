/*
 * Checks the alarm list screen against rows placed directly in TimerDatabase: the order and
 * formatting of each drawn row, the limit of one alarm, and the context menu actions. Rows are
 * drawn by asking the list adapter for a view, and the enabled image is identified by the drawable
 * resource it was created from. Context menu actions go through chooseFromContextMenu. Scheduled
 * alarms are read from the shadow AlarmManager, whose pending intents carry the row's alarm id as
 * their request code.
 */
package de.ixvavan.drillclocklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TimerViewTest {

	/**
	 * Fills Tuesday and Thursday to Sunday with "false", so only Monday and Wednesday can vary. A
	 * date of "false" makes the row daily.
	 */
	private void insert(String date, String time, String monday, String wednesday, String active, String message, String alarmId) {
		TimerDatabase td = new TimerDatabase(RuntimeEnvironment.getApplication()).open();
		td.insertAlarm(date, time, monday, "false", wednesday, "false", "false", "false", "false", active, message, alarmId);
		td.closeAll();
	}

	private View row(TimerView activity, int position) {
		ListView list = activity.findViewById(R.id.timer_view_timer_list_view);
		// Builds the row fresh from the adapter with no recycled view, so the check does not
		// depend on layout having run.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int image(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.timer_item_enabled_view)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsAreSortedAndShowTimeDaysDateMessageAndImage() {
		insert("1.2.2031", "7:0", "false", "false", "true", "second date", "11");
		insert("false", "8:0", "true", "true", "true", "eight", "12");
		insert("false", "7:30", "false", "true", "false", "half past seven", "13");
		// Dated rows come before daily ones and sort by date, so this row with the latest time is
		// still first. Daily rows sort by time, which puts 7:30 before 8:00.
		insert("1.1.2031", "23:30", "false", "false", "true", "first date", "14");
		// Sets the 24-hour format that the activity reads from system settings. The second half of
		// the test switches it to 12 and opens a new activity.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		TimerView activity = Robolectric.setupActivity(TimerView.class);

		String messages = "";
		for (int i = 0; i < 4; i++) messages += text(row(activity, i), R.id.timer_item_message_view) + "|";
		assertEquals("first date|second date|half past seven|eight|", messages);
		assertEquals("23:30", text(row(activity, 0), R.id.timer_item_time_view));
		assertEquals("01.01.2031", text(row(activity, 0), R.id.timer_item_day_view));
		// An active row shows the hook image and an inactive one shows the tick, as row 2, the
		// inactive 7:30 alarm, proves.
		assertEquals(R.drawable.hook, image(row(activity, 0)));
		assertEquals("08:00", text(row(activity, 3), R.id.timer_item_time_view));
		// Each weekday name is followed by a space, including the last one. The dated row shows
		// its date zero padded and separated by dots.
		assertEquals("Mo We ", text(row(activity, 3), R.id.timer_item_day_view));
		assertEquals(R.drawable.tick, image(row(activity, 2)));
		// A drawn row leaves no database connection open.
		Object adapter = ((ListView) activity.findViewById(R.id.timer_view_timer_list_view)).getAdapter();
		// Reads the adapter's private mDatabase field, then that object's own mDatabase field, by
		// reflection, so renaming either field breaks this test.
		SQLiteDatabase connection = ReflectionHelpers.getField(ReflectionHelpers.getField(adapter, "mDatabase"), "mDatabase");
		assertFalse(connection.isOpen());

		Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
		TimerView twelve = Robolectric.setupActivity(TimerView.class);
		assertEquals("11:30 PM", text(row(twelve, 0), R.id.timer_item_time_view));
		assertEquals("08:00 AM", text(row(twelve, 3), R.id.timer_item_time_view));
	}

	@Test
	public void secondAddShowsProNoticeAndOpensNothing() {
		// With one row already present, the add button shows the notice and starts no activity.
		insert("false", "8:0", "true", "false", "true", "one", "5");
		TimerView activity = Robolectric.setupActivity(TimerView.class);
		activity.findViewById(R.id.timer_view_add_button).performClick();
		assertEquals(activity.getString(R.string.add_more_dates_in_pro_version), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void contextMenuDisableFlipsRowAndCancelsAlarmThenDeleteRemovesItAfterOk() {
		insert("1.1.2099", "9:0", "false", "false", "true", "keep", "21");
		insert("2.1.2099", "9:0", "false", "false", "true", "drop", "22");
		TimerView activity = Robolectric.setupActivity(TimerView.class);
		AlarmManager am = activity.getSystemService(AlarmManager.class);
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());

		// Disabling row 1, the later date, cancels only its alarm, so the remaining alarm has
		// request code 21 from the first row.
		chooseFromContextMenu(activity, 1, R.id.timer_view_disable_item);
		assertEquals(R.drawable.tick, image(row(activity, 1)));
		assertEquals(R.drawable.hook, image(row(activity, 0)));
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		assertEquals(21, shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getRequestCode());

		chooseFromContextMenu(activity, 1, R.id.timer_view_delete_item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Deletion waits for the dialog's positive button. The looper is then idled so the list
		// refreshes before its count is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = activity.findViewById(R.id.timer_view_timer_list_view);
		assertEquals(1, list.getCount());
		TimerDatabase td = new TimerDatabase(activity).open();
		Cursor c = td.getTimerEntry();
		assertEquals(1, c.getCount());
		// Column 11 holds the message, so this confirms the surviving row is the one that was not
		// deleted.
		assertEquals("keep", c.getString(11));
		c.close();
		td.closeAll();
	}

	@Test
	public void contextMenuReEnablingADailyAlarmSetsItAgain() {
		insert("false", "9:0", "true", "false", "true", "daily", "31");
		TimerView activity = Robolectric.setupActivity(TimerView.class);
		AlarmManager am = activity.getSystemService(AlarmManager.class);
		chooseFromContextMenu(activity, 0, R.id.timer_view_disable_item);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

		// The same menu item toggles, so choosing it again re-enables the daily alarm and
		// schedules request code 31 again.
		chooseFromContextMenu(activity, 0, R.id.timer_view_disable_item);
		assertEquals(R.drawable.hook, image(row(activity, 0)));
		assertEquals(31, shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getRequestCode());
	}

	/**
	 * Opens the context menu for a row and clicks the entry with the given item id. If no entry
	 * has that id, nothing is clicked and the later assertions fail. Idling the looper before
	 * reading the child and again after the click lets queued main-thread work run.
	 */
	private void chooseFromContextMenu(TimerView activity, int position, int itemId) {
		ListView list = activity.findViewById(R.id.timer_view_timer_list_view);
		ShadowLooper.idleMainLooper();
		View row = list.getChildAt(position);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		assertTrue(list.showContextMenuForChild(row));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (((MenuItem) menu.getListView().getItemAtPosition(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
