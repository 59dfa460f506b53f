/*
 * Shows the stored timers as a list and lets the user add one, or edit, enable or disable, or
 * delete one through a long-press context menu, keeping scheduled alarms in step with the table.
 * Each time the list is drawn, the timer table is sorted by pulling every row out, ordering the
 * rows in memory and inserting them back, and the adapter is rebuilt from the time column. A
 * long-press stores the pressed item's row id and alarm id in fields that the context menu actions
 * read afterwards, so those actions depend on that long-click having run first. Alarms are set
 * through AlarmHelper after most changes and cancelled by alarm id on disable or delete.
 */
package de.ixvavan.drillclocklite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import de.ixvavan.customguielementslite.TimeListAdapter;
import de.ixvavan.drillclockalarmslite.AlarmHelper;
import de.ixvavan.drillclockdatabaselite.TimerDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TimerView extends Activity
{
    private ListView mTimerListView;
    private Button mAddButton;
    private TimeListAdapter mTimerListAdapter;
    private TimerDatabase mTimerDatabase;
    /**
     * Row id and alarm id of the item last long-pressed, parsed from its view tags. Both stay -1
     * until a long-click sets them, and the edit, disable and delete actions then read them.
     */
    private int itemId = -1, alarmId = -1;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_view_activity_layout);
		init();
		setListeners();
		AlarmHelper alarmHelper = new AlarmHelper(this);
		alarmHelper.setOneTimeAlarms();
		alarmHelper.setAllDayAlarms();
	}

	private void init()
	{
		mAddButton = (Button) findViewById(R.id.timer_view_add_button);
		mTimerListView = (ListView) findViewById(R.id.timer_view_timer_list_view);
		// Sorting comes first so the adapter below reads the rows in sorted order; refresh() at
		// the end sorts and reloads again and also sets the alarms.
		sortDatabaseTimerTable();
		mTimerListAdapter = new TimeListAdapter(this, R.layout.timer_item, getEntryList());
		mTimerListView.setAdapter(mTimerListAdapter);
		// Registering the list makes a long-press open the menu built in onCreateContextMenu.
		registerForContextMenu(mTimerListView);
		refresh();
	}

	private void setListeners()
	{
        mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter stores both ids as strings under these resource keys; parseInt
                // throws NumberFormatException if a tag is missing or not numeric.
                String itemIdTag = (String) view.getTag(R.string.time_adapter_view_id_key);
                String alarmIdTag = (String) view.getTag(R.string.time_adapter_view_alarm_id_key);
                itemId = Integer.parseInt(itemIdTag);
                alarmId = Integer.parseInt(alarmIdTag);
                // Returning false leaves the long-click unconsumed, so the context menu still
                // opens and its actions use the ids saved just above.
                return false;
            }
        });

        mAddButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int itemCount = mTimerListView.getCount();
                // With one or more timers already listed, only a notice is shown; a new timer can
                // be added only while the list is empty.
                if (itemCount >= 1)
                {
                    Toast.makeText(TimerView.this, R.string.add_more_dates_in_pro_version, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent startAddTime = new Intent(TimerView.this, SetTimeActivity.class);
                    // Passes -1, the value itemId starts with, instead of a row id from a
                    // long-click; this list is finished, so if it is started again, onCreate sorts
                    // and reloads it.
                    startAddTime.putExtra("ITEM_ID", -1);
                    startActivity(startAddTime);
                    finish();
                }
            }
        });
	}

    private ArrayList<String> getEntryList()
    {
        ArrayList<String> entryList = new ArrayList<String>();
        mTimerDatabase = new TimerDatabase(this);
        mTimerDatabase.open();
        Cursor cursor = mTimerDatabase.getTimerEntry();
        // Column 2 holds the time text shown for each row; on an empty table the count is 0 and
        // the returned list is empty.
        cursor.moveToFirst();
        int count = cursor.getCount();
        for (int i = 0; i < count; i++)
        {
            entryList.add(cursor.getString(2));
            cursor.moveToNext();
        }
        cursor.close();
        mTimerDatabase.closeAll();
        // The field is used only inside this method, so it is cleared once the connection is
        // closed.
        mTimerDatabase = null;
        return entryList;
    }

    private Dialog getDeleteDialog()
    {
        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(TimerView.this);
        deleteBuilder.setMessage(R.string.timer_view_delete_warning_message);
        deleteBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                TimerDatabase td = new TimerDatabase(TimerView.this);
                AlarmHelper deleteAlarmHelper = new AlarmHelper(TimerView.this);
                td.open();
                Cursor c = td.getTimerEntry();
                // When this is the last row, the whole database file is removed instead of one
                // row. refreshTableOnly() then redraws without setting alarms again.
                if (c.getCount() > 1)
                {
                    // itemId and alarmId come from the long-press that opened the menu; refresh()
                    // then sorts, reloads and sets the alarms of the remaining rows.
                    td.deleteTimeEntry(itemId);
                    deleteAlarmHelper.cancelAlarm(alarmId);
                    c.close();
                    td.closeAll();
                    dialog.dismiss();
                    refresh();
                }
                else
                {
                    deleteAlarmHelper.cancelAlarm(alarmId);
                    deleteDatabase("drill_clock_timer_db.dat");
                    c.close();
                    td.closeAll();
                    dialog.dismiss();
                    refreshTableOnly();
                }
            }
        });
        deleteBuilder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        return deleteBuilder.create();
    }

	/**
	 * Toggles the enabled flag (column 10) of the row whose column 0 equals id: "true" becomes
	 * "false" and the row's alarm from column 12 is cancelled, while "false" becomes "true".
	 * checkEnabled is never reassigned, so at most one branch runs. If no row matches, it keeps
	 * "false" and updateEnable(id, "true") is still called; any other stored value changes
	 * nothing.
	 */
	private void changeEnable(int id)
	{
		TimerDatabase td = new TimerDatabase(TimerView.this);
		td.open();
		Cursor c = td.getTimerEntry();
		int count = c.getCount();
		String checkEnabled = "false";
		String checkAlarmId = "-1";
		String checkItemId;
		int alarmIdInteger = -1;
		for (int i = 0; i < count; i++)
		{
			checkItemId = c.getString(0);
			int checkItemIdInteger = Integer.parseInt(checkItemId);
			// The cursor moves only on a mismatch, so after the break it still points at the
			// matching row for the reads below.
			if (checkItemIdInteger == id)
			{
				checkEnabled = c.getString(10);
				checkAlarmId = c.getString(12);
				alarmIdInteger = Integer.parseInt(checkAlarmId);
				break;
			}
			else
			{
				c.moveToNext();
			}
		}
		if (checkEnabled.equals("true"))
		{
			td.updateEnable(id, "false");
			AlarmHelper alarmHelper = new AlarmHelper(TimerView.this);
			alarmHelper.cancelAlarm(alarmIdInteger);
		}
		if (checkEnabled.equals("false"))
		{
			// No alarm is scheduled here. refresh() below sets the alarms after the flag changes.
			td.updateEnable(id, "true");
		}
		c.close();
		td.closeAll();
		// Runs in every case, so the list is redrawn and alarms are set from the new flag.
		refresh();
	}

	// Takes every entry out of the table and returns them sorted by time;
	// dated entries and weekly entries (date "false") are ordered among their own kind.
	private ArrayList<ArrayList<String>> getSortedAlertList()
	{
		ArrayList<ArrayList<String>> sortList = new ArrayList<ArrayList<String>>();
		TimerDatabase td = new TimerDatabase(TimerView.this);
		td.open();
		Cursor c = td.getTimerEntry();
		int count = c.getCount();
		c.moveToFirst();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm",
				Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale
				.getDefault());
		for (int i = 0; i < count; i++)
		{
			String id = c.getString(0), date = c.getString(1), time = c
					.getString(2);
			String mondayEnabled = c.getString(3), tuesdayEnabled = c
					.getString(4), wednesdayEnabled = c.getString(5);
			String thursdayEnabled = c.getString(6), fridayEnabled = c
					.getString(7), saturdayEnabled = c.getString(8);
			String sundayEnabled = c.getString(9), isActive = c.getString(10);
			String message = c.getString(11), randomId = c.getString(12);
			// The 12 values, id excluded, keep the order of columns 1 to 12;
			// sortDatabaseTimerTable reads them back by these same indexes.
			ArrayList<String> alertList = new ArrayList<String>();
			alertList.add(date);
			alertList.add(time);
			alertList.add(mondayEnabled);
			alertList.add(tuesdayEnabled);
			alertList.add(wednesdayEnabled);
			alertList.add(thursdayEnabled);
			alertList.add(fridayEnabled);
			alertList.add(saturdayEnabled);
			alertList.add(sundayEnabled);
			alertList.add(isActive);
			alertList.add(message);
			alertList.add(randomId);
			// Insertion sort: a dated entry is placed before the first dated entry it strictly
			// precedes and skips weekly ones, otherwise it is appended. The source row is deleted
			// by its id right after placing, so sortDatabaseTimerTable can reinsert it.
			if (!date.equals("false"))
			{
				if (sortList.size() > 0)
				{
					for (int j = 0; j < sortList.size(); j++)
					{
						String sortDate = sortList.get(j).get(0);
						String sortTime = sortList.get(j).get(1);
						String parsingTimeString = sortDate + " " + sortTime;
						String parsingAlertTimeString = date + " " + time;
						Date sortListDate = new Date();
						Date alertListDate = new Date();
						sortDate = sortList.get(j).get(0);
						if (sortDate.equals("false"))
						{
							// Past the last entry, which is of the other kind: append.
							if (j == sortList.size() - 1)
							{
								sortList.add(alertList);
								td.deleteTimeEntry(Integer.parseInt(id));
								break;
							}
							continue;
						}
						else
						{
							// If parsing fails, the error is only logged and each Date keeps the
							// current time it was created with, so those times decide the
							// placement.
							try
							{
								sortListDate = dateFormat
										.parse(parsingTimeString);
								alertListDate = dateFormat
										.parse(parsingAlertTimeString);
							}
							catch (ParseException e)
							{
								e.printStackTrace();
								Log.d("spy", "error 330");
							}
							// before() is strict, so an entry equal to an already placed one goes
							// after it, keeping equal entries in the order they were read.
							if (alertListDate.before(sortListDate))
							{
								sortList.add(j, alertList);
								td.deleteTimeEntry(Integer.parseInt(id));
								break;
							}
							else
							{
								if (j == sortList.size() - 1)
								{
									sortList.add(alertList);
									td.deleteTimeEntry(Integer.parseInt(id));
									break;
								}
							}
						}
					}
				}
				else
				{
					sortList.add(alertList);
					td.deleteTimeEntry(Integer.parseInt(id));
				}
			}
			else
			{
				if (sortList.size() > 0)
				{
					for (int j = 0; j < sortList.size(); j++)
					{
						String sortDate = sortList.get(j).get(0);
						String sortTime = sortList.get(j).get(1);
						Date sortListTime = new Date();
						Date alertListTime = new Date();
						sortDate = sortList.get(j).get(0);
						if (sortDate.equals("false"))
						{
							try
							{
								sortListTime = timeFormat.parse(sortTime);
								alertListTime = timeFormat.parse(time);
							}
							catch (ParseException e)
							{
								e.printStackTrace();
								Log.d("spy", "error 330");
							}
							// Weekly entries compare only HH:mm. For example, a 06:45 entry
							// reaching a placed 07:30 entry is inserted at that index, while 08:00
							// moves on and is appended if 07:30 is last.
							if (alertListTime.before(sortListTime))
							{
								sortList.add(j, alertList);
								td.deleteTimeEntry(Integer.parseInt(id));
								break;
							}
							else
							{
								if (j == sortList.size() - 1)
								{
									sortList.add(alertList);
									td.deleteTimeEntry(Integer.parseInt(id));
									break;
								}
							}
						}
						else
						{
							// Past the last entry, which is of the other kind: append.
							if (j == sortList.size() - 1)
							{
								sortList.add(alertList);
								td.deleteTimeEntry(Integer.parseInt(id));
								break;
							}
							continue;
						}
					}
				}
				else
				{
                    Log.d("spy", "SortList Size 0");
					sortList.add(alertList);
					td.deleteTimeEntry(Integer.parseInt(id));
				}
			}
			c.moveToNext();
		}
		c.close();
		td.closeAll();
		// Every path above places the row and deletes it from the table, so all rows read now
		// exist only in sortList until they are inserted back.
		return sortList;
	}

	/**
	 * getSortedAlertList has already deleted every row it read, so inserting the list in order
	 * rewrites the table in sorted order with all 12 original values, including the enabled flag
	 * and alarm id.
	 */
	private void sortDatabaseTimerTable()
	{		
		ArrayList<ArrayList<String>> sortedAlertList = getSortedAlertList();
		TimerDatabase td = new TimerDatabase(TimerView.this);
		td.open();
		for (int i = 0; i < sortedAlertList.size(); i++)
		{
			String date = sortedAlertList.get(i).get(0), time = sortedAlertList
					.get(i).get(1);
			String mondayEnabled = sortedAlertList.get(i).get(2), tuesdayEnabled = sortedAlertList
					.get(i).get(3), wednesdayEnabled = sortedAlertList.get(i)
					.get(4);
			String thursdayEnabled = sortedAlertList.get(i).get(5), fridayEnabled = sortedAlertList
					.get(i).get(6), saturdayEnabled = sortedAlertList.get(i)
					.get(7);
			String sundayEnabled = sortedAlertList.get(i).get(8), isActive = sortedAlertList
					.get(i).get(9);
			String message = sortedAlertList.get(i).get(10), randomId = sortedAlertList
					.get(i).get(11);
			td.insertAlarm(date, time, mondayEnabled, tuesdayEnabled,
					wednesdayEnabled, thursdayEnabled, fridayEnabled,
					saturdayEnabled, sundayEnabled, isActive, message, randomId);
		}
		td.closeAll();
	}

	/**
	 * Runs after the long-press listener has stored itemId and alarmId for the pressed row. Edit
	 * passes itemId to SetTimeActivity and closes this screen, disable toggles the row, and delete
	 * asks for confirmation first. Returns true for any item, including ones not matched here.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.timer_view_edit_item:
		{
			Intent startAddTime = new Intent(TimerView.this, SetTimeActivity.class);
			startAddTime.putExtra("ITEM_ID", itemId);
			startActivity(startAddTime);
			finish();
		}
			break;
		case R.id.timer_view_disable_item:
			changeEnable(itemId);
			break;
		case R.id.timer_view_delete_item:
		{
			Dialog dialog = getDeleteDialog();
			dialog.show();
		}
		break;
		}
		return true;
	}

	/**
	 * Builds the menu whose items onContextItemSelected handles.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.timer_view_context_menu, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Sorts, reloads the list, and sets the one-time and daily alarms again from the current rows.
	 */
	private void refresh()
	{
		sortDatabaseTimerTable();
		// A new adapter replaces the old one rather than updating it, so the list matches the rows
		// just reinserted.
		mTimerListAdapter = new TimeListAdapter(this, R.layout.timer_item, getEntryList());
		mTimerListView.setAdapter(mTimerListAdapter);
		AlarmHelper alarmHelper = new AlarmHelper(this);
		alarmHelper.setOneTimeAlarms();
		alarmHelper.setAllDayAlarms();
	}

	/**
	 * Same as refresh() but sets no alarms; the delete dialog uses it after the database file has
	 * been removed with the last row.
	 */
	private void refreshTableOnly()
	{
		sortDatabaseTimerTable();
		mTimerListAdapter = new TimeListAdapter(this, R.layout.timer_item, getEntryList());
		mTimerListView.setAdapter(mTimerListAdapter);
	}
}
