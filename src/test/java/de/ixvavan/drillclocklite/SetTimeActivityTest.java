/*
 * Drives the alarm editor end to end in Robolectric: the list screen starts SetTimeActivity, the
 * widgets are set, and the save button writes a row through TimerDatabase and starts the list
 * again. rows() then reads the table back for exact string checks. Each row has 13 columns: the
 * row id, a date string or "false" for a daily alarm, the time, seven day flags from Monday to
 * Sunday, the active flag, the message and an alarm id. The edit test follows the context menu
 * path, expects the same row to be updated in place, and checks that a switched-off alarm is no
 * longer scheduled.
 */
package de.ixvavan.drillclocklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetTimeActivityTest {

	/**
	 * Opens its own connection and closes both the cursor and the database before returning, so
	 * tests can call it between activity steps. The for header advances the cursor with
	 * moveToNext, and every one of the 13 columns is read as a string.
	 */
	private String[][] rows() {
		TimerDatabase td = new TimerDatabase(RuntimeEnvironment.getApplication()).open();
		Cursor c = td.getTimerEntry();
		String[][] rows = new String[c.getCount()][13];
		for (int i = 0; i < rows.length; i++, c.moveToNext()) {
			for (int j = 0; j < 13; j++) rows[i][j] = c.getString(j);
		}
		c.close();
		td.closeAll();
		return rows;
	}

	private void setTime(SetTimeActivity activity, int hour, int minute, String message) {
		TimePicker time = activity.findViewById(R.id.set_time_timepicker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		((EditText) activity.findViewById(R.id.set_time_message_input_view)).setText(message);
	}

	/**
	 * Saving must finish the editor. The returned intent is whatever the editor started, which the
	 * first test expects to be the list screen.
	 */
	private Intent save(SetTimeActivity activity) {
		activity.findViewById(R.id.set_time_save_button).performClick();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void datedAndDailyAlarmsAreSavedFromTheScreensWidgets() {
		TimerView list = Robolectric.setupActivity(TimerView.class);
		list.findViewById(R.id.timer_view_add_button).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(SetTimeActivity.class.getName(), add.getComponent().getClassName());

		// The same add intent is used twice so both alarms begin from an empty editor. A new alarm
		// opens in dated mode with the day buttons hidden.
		SetTimeActivity dated = Robolectric.buildActivity(SetTimeActivity.class, add).setup().get();
		assertEquals(View.GONE, dated.findViewById(R.id.set_time_days_button_container).getVisibility());
		setTime(dated, 7, 5, "dated");
		((DatePicker) dated.findViewById(R.id.set_time_datepicker)).updateDate(2030, 0, 4);
		assertEquals(TimerView.class.getName(), save(dated).getComponent().getClassName());

		SetTimeActivity daily = Robolectric.buildActivity(SetTimeActivity.class, add).setup().get();
		// Turning the switch on shows the weekday buttons and hides the date picker, which makes
		// the alarm daily.
		daily.findViewById(R.id.set_time_option_switcher).performClick();
		assertEquals(View.VISIBLE, daily.findViewById(R.id.set_time_days_button_container).getVisibility());
		assertEquals(View.GONE, daily.findViewById(R.id.set_time_date_container).getVisibility());
		daily.findViewById(R.id.set_time_monday_button).performClick();
		daily.findViewById(R.id.set_time_friday_button).performClick();
		View wednesday = daily.findViewById(R.id.set_time_wednesday_button);
		// Clicking a day toggles its selection, so Wednesday clicked twice ends unselected and is
		// stored as false.
		wednesday.performClick();
		assertTrue(wednesday.isSelected());
		wednesday.performClick();
		assertFalse(wednesday.isSelected());
		// The activator starts on for a new alarm, so this click stores the daily alarm as
		// inactive, unlike the dated one.
		daily.findViewById(R.id.set_time_alert_activator).performClick();
		setTime(daily, 22, 30, "daily");
		save(daily);

		String[][] rows = rows();
		assertEquals(2, rows.length);
		// Columns 1 to 11. The picker's zero-based month 0 is stored as 1, and the time has no
		// zero padding, so 7:05 is stored as 7:5.
		assertEquals("4.1.2030|7:5|false|false|false|false|false|false|false|true|dated",
				String.join("|", Arrays.copyOfRange(rows[0], 1, 12)));
		assertEquals("false|22:30|true|false|false|false|true|false|false|false|daily",
				String.join("|", Arrays.copyOfRange(rows[1], 1, 12)));
		// Column 12 is the alarm id. The test only requires each id to lie between 0 and 9999 and
		// the two ids to differ.
		int first = Integer.parseInt(rows[0][12]), second = Integer.parseInt(rows[1][12]);
		assertTrue(first >= 0 && first < 10000 && second >= 0 && second < 10000);
		assertNotEquals(first, second);
	}

	@Test
	public void editReopensWithStoredValuesAndUpdatesTheSameRow() {
		TimerDatabase td = new TimerDatabase(RuntimeEnvironment.getApplication()).open();
		// Stores an active daily alarm for Monday and Sunday with alarm id 77, so the list screen
		// schedules exactly one alarm.
		td.insertAlarm("false", "6:45", "true", "false", "false", "false", "false", "false", "true", "true", "old", "77");
		td.closeAll();
		TimerView timerView = Robolectric.setupActivity(TimerView.class);
		AlarmManager am = timerView.getSystemService(AlarmManager.class);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		ListView list = timerView.findViewById(R.id.timer_view_timer_list_view);
		ShadowLooper.idleMainLooper();
		// Calls the list's long-click listener for the first row as a real long press would, then
		// opens the context menu for the same child. The edit entry is expected in the first
		// position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		list.showContextMenuForChild(list.getChildAt(0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(R.id.timer_view_edit_item, ((MenuItem) menu.getListView().getItemAtPosition(0)).getItemId());
		shadowOf(menu).clickOnItem(0);
		Intent edit = shadowOf(timerView).getNextStartedActivity();
		String rowId = rows()[0][0];
		assertEquals(Integer.parseInt(rowId), edit.getIntExtra("ITEM_ID", -1));

		SetTimeActivity activity = Robolectric.buildActivity(SetTimeActivity.class, edit).setup().get();
		assertTrue(((Switch) activity.findViewById(R.id.set_time_option_switcher)).isChecked());
		assertTrue(activity.findViewById(R.id.set_time_monday_button).isSelected());
		assertTrue(activity.findViewById(R.id.set_time_sunday_button).isSelected());
		assertFalse(activity.findViewById(R.id.set_time_tuesday_button).isSelected());
		TimePicker time = activity.findViewById(R.id.set_time_timepicker);
		assertEquals(6, (int) time.getCurrentHour());
		assertEquals(45, (int) time.getCurrentMinute());
		assertEquals("old", ((EditText) activity.findViewById(R.id.set_time_message_input_view)).getText().toString());
		assertTrue(((Switch) activity.findViewById(R.id.set_time_alert_activator)).isChecked());

		((EditText) activity.findViewById(R.id.set_time_message_input_view)).setText("new");
		activity.findViewById(R.id.set_time_alert_activator).performClick();
		Intent back = save(activity);
		String[][] rows = rows();
		assertEquals(1, rows.length);
		// A single row with the same id and alarm id 77, in which only the message and the active
		// flag changed, shows that the edit updated the row rather than inserting a new one.
		assertEquals(rowId + "|false|6:45|true|false|false|false|false|false|true|false|new|77", String.join("|", rows[0]));
		// Switched off, the edited alarm no longer rings.
		Robolectric.buildActivity(TimerView.class, back).setup();
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}
}
