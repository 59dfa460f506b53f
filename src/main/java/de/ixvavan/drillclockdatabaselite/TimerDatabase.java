/*
 * Stores alarm timers in one SQLite table in which every value except the auto-increment id is
 * text. open creates the helper and fetches a writable database into mDatabase, which every
 * insert, update, delete, query and table command then uses, so open must be called first and
 * closeAll last. Rows are addressed by the integer id that insertAlarm returns, and getTimerEntry
 * hands back a cursor over all rows that the caller reads and closes.
 */
package de.ixvavan.drillclockdatabaselite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class TimerDatabase {
	private TimerDatabaseHelper mDatabaseHelper		= null;
	private SQLiteDatabase mDatabase				= null;	
	private Context mContext 						= null;
	private static final String DATABASE_NAME 		= "drill_clock_timer_db.dat";
	private static final String TABLE_NAME 			= "drill_clock_timer_table";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on the next open.
	 */
	private static int DATABASE_VERSION 			= 1;
	private final String TIMER_DATE					= "date";
	private final String TIMER_TIME					= "time";	
	private final String MONDAY						= "monday";
	private final String TUESDAY					= "tuesday";	
	private final String WEDNESDAY					= "wednesday";
	private final String THURSDAY					= "thursday";	
	private final String FRIDAY						= "friday";
	private final String SATURDAY					= "saturday";
	private final String SUNDAY						= "sunday";	
	private final String IS_ACTIVE					= "active";
	private final String MESSAGE					= "message";
	private final String ALARM_ID				    = "alarm_id";
	

	private static String ID = BaseColumns._ID;

	private class TimerDatabaseHelper extends SQLiteOpenHelper {

		public TimerDatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column except the id is TEXT, so day flags, active state and alarm id are
			// stored as strings. This statement must stay identical to the one in
			// createTableIfNotExists.
			String CREATE_TIMER_TABLE = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME + "(" + ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + TIMER_DATE
					+ " TEXT," + TIMER_TIME
					+ " TEXT,"
					+ MONDAY + " TEXT,"
					+ TUESDAY + " TEXT,"
					+ WEDNESDAY + " TEXT,"
					+ THURSDAY + " TEXT,"
					+ FRIDAY + " TEXT,"
					+ SATURDAY + " TEXT,"
					+ SUNDAY + " TEXT,"
					+ IS_ACTIVE + " TEXT,"
					+ MESSAGE +" TEXT,"
					+ ALARM_ID +" TEXT" +");";

			db.execSQL(CREATE_TIMER_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Rerunning the CREATE TABLE IF NOT EXISTS statement leaves an existing table and its
			// rows as they are, so a version bump by itself adds no columns.
			onCreate(db);
		}
	}

	public TimerDatabase(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * getWritableDatabase throws SQLiteException when the database cannot be opened for writing,
	 * and this method passes it on.
	 */
	public TimerDatabase open() throws SQLiteException {
		mDatabaseHelper = new TimerDatabaseHelper(mContext);
		mDatabase = mDatabaseHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Both fields are set only by open, so calling this before open ends in a
	 * NullPointerException.
	 */
	public void closeAll() {
		mDatabaseHelper.close();
		mDatabase.close();
	}

	/**
	 * Returns the new row's id, or -1 when SQLite rejects the insert. A null argument is stored as
	 * SQL NULL in its column.
	 */
	public Long insertAlarm(String date, String time, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday, String sunday, String active, String message, String alarmId) {		
		ContentValues values = new ContentValues();
		values.put(TIMER_DATE, date);
		values.put(TIMER_TIME, time);
		values.put(MONDAY, monday);
		values.put(TUESDAY, tuesday);
		values.put(WEDNESDAY, wednesday);
		values.put(THURSDAY, thursday);
		values.put(FRIDAY, friday);
		values.put(SATURDAY, saturday);
		values.put(SUNDAY, sunday);
		values.put(IS_ACTIVE, active);
		values.put(MESSAGE, message);
		values.put(ALARM_ID, alarmId);
		return mDatabase.insert(TABLE_NAME, null, values);
	}

	/**
	 * Rewrites every column except alarm_id, which keeps the value given at insert. True means at
	 * least one row matched the id; an unknown id gives false.
	 */
	public boolean updateAlarm(int id, String date, String time, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday, String sunday, String active, String message) {
		ContentValues values = new ContentValues();
		values.put(TIMER_DATE, date);
		values.put(TIMER_TIME, time);
		values.put(MONDAY, monday);
		values.put(TUESDAY, tuesday);
		values.put(WEDNESDAY, wednesday);
		values.put(THURSDAY, thursday);
		values.put(FRIDAY, friday);
		values.put(SATURDAY, saturday);
		values.put(SUNDAY, sunday);
		values.put(IS_ACTIVE, active);
		values.put(MESSAGE, message);
		return mDatabase.update(TABLE_NAME, values, ID + "=" + id, null) > 0;
	}

	/**
	 * Changes only the active column, leaving the schedule and message untouched; false means no
	 * row has that id.
	 */
	public boolean updateEnable(int id, String active) {
		ContentValues values = new ContentValues();
		values.put(IS_ACTIVE, active);
		return mDatabase.update(TABLE_NAME, values, ID + "=" + id, null) > 0;
	}


	public boolean deleteTimeEntry(int id) {
		return mDatabase.delete(TABLE_NAME, ID + "=" + id, null) > 0;
	}

	/**
	 * Selects all rows with no filter or sort and moves to the first row so the caller can read it
	 * at once; on an empty table moveToFirst finds no row and the cursor's count is zero.
	 */
	public Cursor getTimerEntry() {
		Cursor cursor = mDatabase.query(TABLE_NAME, new String[] { ID,	
																	TIMER_DATE, 
																	TIMER_TIME,
																	MONDAY, 
																	TUESDAY, 
																	WEDNESDAY, 
																	THURSDAY, 
																	FRIDAY, 
																	SATURDAY, 
																	SUNDAY, 
																	IS_ACTIVE, 
																	MESSAGE,
																	ALARM_ID
		}, null, null, null,	null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	

	/**
	 * Drops every saved alarm. Call createTableIfNotExists before using the other methods again.
	 */
	public void deleteTable() {
		// IF EXISTS keeps a repeated call from failing.
		String command="DROP TABLE IF EXISTS "+TABLE_NAME;
		mDatabase.execSQL(command);
	}
	
	/**
	 * Builds the same schema as the helper's onCreate, for use after deleteTable; on an existing
	 * table it does nothing.
	 */
	public void createTableIfNotExists(){
		String CREATE_TIMER_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + "(" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + TIMER_DATE
				+ " TEXT," + TIMER_TIME
				+ " TEXT,"
				+ MONDAY + " TEXT,"
				+ TUESDAY + " TEXT,"
				+ WEDNESDAY + " TEXT,"
				+ THURSDAY + " TEXT,"
				+ FRIDAY + " TEXT,"
				+ SATURDAY + " TEXT,"
				+ SUNDAY + " TEXT,"
				+ IS_ACTIVE + " TEXT,"
				+ MESSAGE +" TEXT,"
				+ ALARM_ID +" TEXT" +");";
		mDatabase.execSQL(CREATE_TIMER_TABLE);
	}

}
