/*
 * Lets the user create a new alarm or edit an existing one, with a time, either one calendar date
 * or a set of weekdays, a message and an on/off flag, all stored through TimerDatabase. onCreate
 * looks up the widgets, attaches the listeners, and then, if the launching intent carries ITEM_ID,
 * loads that row into the widgets. Weekday choices live in each day button's tag as the strings
 * "true" or "false", and both save paths read those strings unchanged. Saving inserts a new row
 * with a fresh random alarm id or updates the row named by itemId. Every way out of the screen
 * starts TimerView and finishes this activity.
 */
package de.ixvavan.drillclocklite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;

import java.util.Calendar;
import java.util.Random;

public class SetTimeActivity extends Activity {

	/**
	 * When checked, the alarm repeats on the chosen weekdays; when unchecked, it fires on the date
	 * from mDatePicker.
	 */
	private Switch mSetTimeOptionSwitcher;
	private Switch mAlertActivator;
	private LinearLayout mDaysContainer;
	private LinearLayout mDateContainer;

	private TimePicker mTimePicker;
	private DatePicker mDatePicker;

	private Button mMondayButton;
	private Button mTuesdayButton;
	private Button mWednesdayButton;
	private Button mThursdayButton;
	private Button mFridayButton;
	private Button mSaturdayButton;
	private Button mSundayButton;

	private EditText mMessageInputView;

	private Button mSaveButton;
	private Button mBackButton;

	/**
	 * Replaced in init by the device setting; only the true case changes the picker.
	 */
	private boolean is24HourFormat = true;

	/**
	 * Row id of the alarm being edited, or -1 when a new alarm is being created; the save button
	 * uses it to choose between insert and update.
	 */
	private int itemId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_time_activity_layout);

		// Listeners must be attached before fillWithItemSettings runs, because loading an item
		// relies on setChecked and performClick going through them.
		init();
		setListeners();

		/*********************** set general settings if settings were requested ******************/
		/* get values if an edit was requested */
		itemId = getIntent().getIntExtra("ITEM_ID", -1);

		// With no ITEM_ID extra the default -1 is kept, and the widgets show a blank new alarm.
		if (itemId != -1) {
			fillWithItemSettings(itemId);
		}

	}

	private void init() {
		mMondayButton = (Button) findViewById(R.id.set_time_monday_button);
		// Every day button starts with tag "false", because the click listeners and the save
		// methods read the tag string, not the selected state.
		mMondayButton.setSelected(false);
		mMondayButton.setTag("false");
		mTuesdayButton = (Button) findViewById(R.id.set_time_tuesday_button);
		mTuesdayButton.setSelected(false);
		mTuesdayButton.setTag("false");
		mWednesdayButton = (Button) findViewById(R.id.set_time_wednesday_button);
		mWednesdayButton.setSelected(false);
		mWednesdayButton.setTag("false");
		mThursdayButton = (Button) findViewById(R.id.set_time_thursday_button);
		mThursdayButton.setSelected(false);
		mThursdayButton.setTag("false");
		mFridayButton = (Button) findViewById(R.id.set_time_friday_button);
		mFridayButton.setSelected(false);
		mFridayButton.setTag("false");
		mSaturdayButton = (Button) findViewById(R.id.set_time_saturday_button);
		mSaturdayButton.setSelected(false);
		mSaturdayButton.setTag("false");
		mSundayButton = (Button) findViewById(R.id.set_time_sunday_button);
		mSundayButton.setSelected(false);
		mSundayButton.setTag("false");

		mMessageInputView = (EditText) findViewById(R.id.set_time_message_input_view);

		mSetTimeOptionSwitcher = (Switch) findViewById(R.id.set_time_option_switcher);
		mAlertActivator = (Switch) findViewById(R.id.set_time_alert_activator);

		mDaysContainer = (LinearLayout) findViewById(R.id.set_time_days_button_container);
		// The days row starts hidden so that date mode is what the user sees first.
		mDaysContainer.setVisibility(View.GONE);

		mDateContainer = (LinearLayout) findViewById(R.id.set_time_date_container);

		mSaveButton = (Button) findViewById(R.id.set_time_save_button);
		mBackButton = (Button) findViewById(R.id.set_time_back_button);

		mTimePicker = (TimePicker) findViewById(R.id.set_time_timepicker);
		is24HourFormat = DateFormat.is24HourFormat(this);
		// In 24-hour mode the picker is switched over and set to the current hour of day; in
		// 12-hour mode the picker is left as the layout makes it.
		if (is24HourFormat) {
			mTimePicker.setIs24HourView(true);
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			mTimePicker.setCurrentHour(hour);
		}
		mDatePicker = (DatePicker) findViewById(R.id.set_time_datepicker);
	}

	private void setListeners() {
		mSetTimeOptionSwitcher
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only one of the two input rows is visible at a time: unchecked shows the
						// date picker, checked shows the weekday buttons.
						if (isChecked == false) {
							mDaysContainer.setVisibility(View.GONE);
							mDateContainer.setVisibility(View.VISIBLE);
						}
						if (isChecked == true) {
							mDaysContainer.setVisibility(View.VISIBLE);
							mDateContainer.setVisibility(View.GONE);
						}
					}
				});

		mSaveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A -1 itemId means a new row is inserted; any other value updates that row.
				// Either way, a failure only shows a toast and does not stop the return below.
				if (itemId == -1) {
					try {
						saveDate();
					} catch (Exception e) {
						Toast.makeText(SetTimeActivity.this,
								R.string.save_date_not_possible, Toast.LENGTH_SHORT).show();
					}
				} else {
					try {
						updateDate(itemId);
					} catch (Exception e) {
						Toast.makeText(SetTimeActivity.this,
								R.string.save_date_not_possible, Toast.LENGTH_SHORT).show();
					}
				}
				
				/* return to the timer view in any case */
				Intent startTimeView = new Intent(SetTimeActivity.this,
						TimerView.class);
				startActivity(startTimeView);
				SetTimeActivity.this.finish();
			}
		});

		// Leaves without saving, discarding whatever was entered.
		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent startTimeView = new Intent(SetTimeActivity.this,
						TimerView.class);
				startActivity(startTimeView);
				SetTimeActivity.this.finish();
			}
		});

		/******************************* small days-button listeners **********************************/
		mMondayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the real on/off state and setSelected mirrors it for display. A tag
				// other than "true" or "false" makes a click do nothing. The six listeners below
				// follow the same pattern for the other days.
				if (mMondayButton.getTag().toString().equals("true")) {
					mMondayButton.setSelected(false);
					mMondayButton.setTag("false");
				} else {
					if (mMondayButton.getTag().toString().equals("false")) {
						mMondayButton.setSelected(true);
						mMondayButton.setTag("true");
					}
				}
			}
		});

		mTuesdayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTuesdayButton.getTag().toString().equals("true")) {
					mTuesdayButton.setSelected(false);
					mTuesdayButton.setTag("false");
				} else {
					if (mTuesdayButton.getTag().toString().equals("false")) {
						mTuesdayButton.setSelected(true);
						mTuesdayButton.setTag("true");
					}
				}
			}
		});

		mWednesdayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWednesdayButton.getTag().toString().equals("true")) {
					mWednesdayButton.setSelected(false);
					mWednesdayButton.setTag("false");
				} else {
					if (mWednesdayButton.getTag().toString().equals("false")) {
						mWednesdayButton.setSelected(true);
						mWednesdayButton.setTag("true");
					}
				}
			}
		});

		mThursdayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mThursdayButton.getTag().toString().equals("true")) {
					mThursdayButton.setSelected(false);
					mThursdayButton.setTag("false");
				} else {
					if (mThursdayButton.getTag().toString().equals("false")) {
						mThursdayButton.setSelected(true);
						mThursdayButton.setTag("true");
					}
				}
			}
		});

		mFridayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFridayButton.getTag().toString().equals("true")) {
					mFridayButton.setSelected(false);
					mFridayButton.setTag("false");
				} else {
					if (mFridayButton.getTag().toString().equals("false")) {
						mFridayButton.setSelected(true);
						mFridayButton.setTag("true");
					}
				}
			}
		});

		mSaturdayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSaturdayButton.getTag().toString().equals("true")) {
					mSaturdayButton.setSelected(false);
					mSaturdayButton.setTag("false");
				} else {
					if (mSaturdayButton.getTag().toString().equals("false")) {
						mSaturdayButton.setSelected(true);
						mSaturdayButton.setTag("true");
					}
				}
			}
		});

		mSundayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSundayButton.getTag().toString().equals("true")) {
					mSundayButton.setSelected(false);
					mSundayButton.setTag("false");
				} else {
					if (mSundayButton.getTag().toString().equals("false")) {
						mSundayButton.setSelected(true);
						mSundayButton.setTag("true");
					}
				}
			}
		});
	}

	/**
	 * this method generates a random id for the alarm the user creates. a new random
	 * int from 0 to 9999 is generated for the new alarm and then compared with all
	 * existing ids in the database. if the generated id equals one of the existing
	 * ids a new random int will be generated and the comparison starts over.
	 * 
	 * @return the unique alarm id as a string
	 */
	private String getRandomAlarmId() {
		// Draws a candidate id and then compares it against column 12 of every stored row.
		Random r = new Random();
		int randomAlarmId = r.nextInt(10000);
		
		/* compare this random id with the existing id's */
		TimerDatabase td = new TimerDatabase(this);
		td.open();
		Cursor c = td.getTimerEntry();
		
		// Starts the scan at the first row; with no rows the loop never runs and the first draw is
		// returned.
		c.moveToFirst();
		int count = c.getCount();
		
		for(int i = 0; i < count; i++){
			String idString = c.getString(12);
			int id = Integer.parseInt(idString);
			
			// On a match a new id is drawn and the scan restarts from row 0, since setting i to -1
			// becomes 0 after the loop increment. This way the new draw is checked against every
			// row again. Example: with stored ids 5 and 7 and a draw of 7, row two matches, a new
			// number is drawn, and checking begins again at row one.
			if(randomAlarmId == id){
				randomAlarmId = r.nextInt(10000);
				
				c.moveToFirst();
				i = -1;
			}else{
				c.moveToNext();
			}
		}
		
		String randomIdString = Integer.toString(randomAlarmId);
		
		td.closeAll();
		c.close();
		
		return randomIdString;
	}
	
	private void saveDate() {
		TimerDatabase td = new TimerDatabase(this);
		td.open();
		// Stored as the string "true" or "false" taken from the alert switch.
		String active = "true";
		if (mAlertActivator.isChecked()) {
			active = "true";
		} else {
			active = "false";
		}
		boolean dailyAlarm = mSetTimeOptionSwitcher.isChecked();
		// The day strings are the raw button tags, so a selected day is stored as "true".
		String mondayEnabled = "" + mMondayButton.getTag().toString();
		String tuesdayEnabled = "" + mTuesdayButton.getTag().toString();
		String wednesdayEnabled = "" + mWednesdayButton.getTag().toString();
		String thursdayEnabled = "" + mThursdayButton.getTag().toString();
		String fridayEnabled = "" + mFridayButton.getTag().toString();
		String saturdayEnabled = "" + mSaturdayButton.getTag().toString();
		String sundayEnabled = "" + mSundayButton.getTag().toString();
		String message = mMessageInputView.getText().toString();

		int minute = mTimePicker.getCurrentMinute();
		int hour = mTimePicker.getCurrentHour();
		int day = mDatePicker.getDayOfMonth();
		// DatePicker months start at 0, so one is added; fillWithItemSettings subtracts it again
		// when loading.
		int month = mDatePicker.getMonth() + 1;
		int year = mDatePicker.getYear();

		// Numbers are not padded: 7:05 becomes "7:5", and day 9 of picker month 0 becomes "9.1."
		// followed by the year. fillWithItemSettings splits these strings on ":" and on the first
		// and last ".".
		String timeString = hour + ":" + minute;
		String dateString = day + "." + month + "." + year;

		/* every alarm gets its own unique id */
		String randomAlarmIdString = getRandomAlarmId();

		// A daily alarm stores "false" in the date slot. A one-time alarm stores "false" for all
		// seven days. The loader tells the two modes apart by the date slot being "false".
		if (dailyAlarm) {
			td.insertAlarm("false", timeString, mondayEnabled, tuesdayEnabled,
					wednesdayEnabled, thursdayEnabled, fridayEnabled,
					saturdayEnabled, sundayEnabled, active, message, randomAlarmIdString);
		} else {
			td.insertAlarm(dateString, timeString, "false", "false", "false",
					"false", "false", "false", "false", active, message, randomAlarmIdString);
		}
		td.closeAll();
	}

	/**
	 * @param id
	 *            The row id of the item which is to update.
	 */
	private void updateDate(int id) {
		TimerDatabase td = new TimerDatabase(this);
		td.open();

		boolean dailyAlarm = mSetTimeOptionSwitcher.isChecked();
		String mondayEnabled = "" + mMondayButton.getTag().toString();
		String tuesdayEnabled = "" + mTuesdayButton.getTag().toString();
		String wednesdayEnabled = "" + mWednesdayButton.getTag().toString();
		String thursdayEnabled = "" + mThursdayButton.getTag().toString();
		String fridayEnabled = "" + mFridayButton.getTag().toString();
		String saturdayEnabled = "" + mSaturdayButton.getTag().toString();
		String sundayEnabled = "" + mSundayButton.getTag().toString();
		String active = "true";
		String message = mMessageInputView.getText().toString();

		int minute = mTimePicker.getCurrentMinute();
		int hour = mTimePicker.getCurrentHour();
		int day = mDatePicker.getDayOfMonth();
		int month = mDatePicker.getMonth() + 1;
		int year = mDatePicker.getYear();

		String timeString = hour + ":" + minute;
		String dateString = day + "." + month + "." + year;

		boolean isAlertActive = mAlertActivator.isChecked();
		if (isAlertActive == true) {
			active = "true";
		} else if (isAlertActive == false) {
			active = "false";
		}

		// Uses the same date-slot encoding as saveDate, so an edited alarm can switch between
		// daily and one-time mode.
		if (dailyAlarm) {
			td.updateAlarm(id, "false", timeString, mondayEnabled,
					tuesdayEnabled, wednesdayEnabled, thursdayEnabled,
					fridayEnabled, saturdayEnabled, sundayEnabled, active,
					message);
		} else {
			td.updateAlarm(id, dateString, timeString, "false", "false",
					"false", "false", "false", "false", "false", active,
					message);
		}
		td.closeAll();
	}

	private void fillWithItemSettings(int itemId) {
		TimerDatabase td = new TimerDatabase(this);

		/* initialize the variables to perform the method */
		int hours = 0;
		int minutes = 0;
		int day = 0;
		int month = 0;
		int year = 0;
		String dateString = "false";
		String mondayEnabled = "false";
		String tuesdayEnabled = "false";
		String wednesdayEnabled = "false";
		String thursdayEnabled = "false";
		String fridayEnabled = "false";
		String saturdayEnabled = "false";
		String sundayEnabled = "false";
		String isActive = "false";
		String message = "";

		td.open();
		Cursor c = td.getTimerEntry();

		int count = c.getCount();
		/* find the row of the requested item */
		c.moveToFirst();

		for (int i = 0; i < count; i++) {
			// Column 0 is read as the row id and compared with the requested item; the loop stops
			// at the first match.
			int id = Integer.parseInt(c.getString(0));
			
			if (id == itemId) {
				dateString = c.getString(1);
				String timeString = c.getString(2);
				isActive = c.getString(10);
				message = c.getString(11);

				/* cut substrings from timeString */
				int timeIndex = timeString.indexOf(":");
				hours = Integer.parseInt(timeString.substring(0, timeIndex));
				minutes = Integer.parseInt(timeString.substring(timeIndex + 1,
						timeString.length()));

				// A date of "false" marks a weekday alarm, so the day columns 3 to 9 are read;
				// otherwise the date is split into day, month and year.
				if (dateString.equals("false")) {
					mondayEnabled = c.getString(3);
					tuesdayEnabled = c.getString(4);
					wednesdayEnabled = c.getString(5);
					thursdayEnabled = c.getString(6);
					fridayEnabled = c.getString(7);
					saturdayEnabled = c.getString(8);
					sundayEnabled = c.getString(9);

				} else {
					/* cut substrings from dateString */
					int firstIndex = dateString.indexOf(".");
					// Using the first and last dots keeps this working whatever the number of
					// digits in each part. Example: "9.1.Y" gives day 9, month 1 and the year from
					// the digits after the second dot.
					int lastIndex = dateString.lastIndexOf(".");

					day = Integer.parseInt(dateString.substring(0, firstIndex));
					month = Integer.parseInt(dateString.substring(
							firstIndex + 1, lastIndex));
					year = Integer.parseInt(dateString.substring(
							lastIndex + 1, dateString.length()));
				}
				
				/* get out of the loop */
				break;
			} else {
				c.moveToNext();
			}
		}

		/* now set the settings we got */
		if (dateString.equals("false")) {
			// Turning the switch on goes through its listener, so the weekday row is shown and the
			// date row is hidden.
			mSetTimeOptionSwitcher.setChecked(true);

			if (mondayEnabled.equals("true")) {
				mMondayButton.setSelected(true);
				// performClick runs the toggle listener, which flips the tag from its initial
				// "false" to "true". Without it the button would only look selected, and saving
				// would still store "false" for that day.
				mMondayButton.performClick();
			}
			if (tuesdayEnabled.equals("true")) {
				mTuesdayButton.setSelected(true);
				mTuesdayButton.performClick();
			}
			if (wednesdayEnabled.equals("true")) {
				mWednesdayButton.setSelected(true);
				mWednesdayButton.performClick();
			}
			if (thursdayEnabled.equals("true")) {
				mThursdayButton.setSelected(true);
				mThursdayButton.performClick();
			}
			if (fridayEnabled.equals("true")) {
				mFridayButton.setSelected(true);
				mFridayButton.performClick();
			}
			if (saturdayEnabled.equals("true")) {
				mSaturdayButton.setSelected(true);
				mSaturdayButton.performClick();
			}
			if (sundayEnabled.equals("true")) {
				mSundayButton.setSelected(true);
				mSundayButton.performClick();
			}
		}

		/* now set the time and date values */
		mTimePicker.setCurrentMinute(minutes);
		mTimePicker.setCurrentHour(hours);
		// Converts the stored month, which starts at 1, back to the picker's zero-based month.
		mDatePicker.updateDate(year, month - 1, day);

		/* set the stored message */
		mMessageInputView.setText(message);

		if (isActive.equals("true")) {
			mAlertActivator.setChecked(true);
		} else {
			// Any other value of isActive leaves the switch as it was.
			if (isActive.equals("false")) {
				mAlertActivator.setChecked(false);
			}
		}

		c.close();
		td.closeAll();
	}

	/**
	 * this will be called if the user clicks on the back button
	 */
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so going back reopens TimerView instead of only
		// closing this screen, just like the back button.
		Intent startTimeView = new Intent(SetTimeActivity.this, TimerView.class);
		startActivity(startTimeView);
		SetTimeActivity.this.finish();
	}
}
