package de.ixvavan.drillclockalarmslite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One AlarmManager alarm per timer row, with the row's alarm id as request code. Scheduling the
 * same id again replaces that id's earlier alarm time.
 */
public class AlarmHelper {
	
	/* This class provides methods which help to set or reset alarms for
	 * one time actions or recurring alarms. The current alarmID is saved
	 * in the shared preferences */
	
	private Context mContext;
	private int snoozeMinutes=1;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mPrefs;

	
	public AlarmHelper(Context context){
		this.mContext=context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mEditor = mPrefs.edit();
	}
	
	/**
	 * One-time rows only: the date is not "false", the row is active and the time lies in the
	 * future. An inactive row's alarm is cancelled.
	 */
	public void setOneTimeAlarms(){
		//Get all alarms and set them
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm",Locale.getDefault());
		
		TimerDatabase tdb= new TimerDatabase(mContext);
		//Get a cursor to the database
		tdb.open();
		Cursor c=tdb.getTimerEntry();
		int count =c.getCount();
		for(int i=0;i<count;i++){
    		// Column 12 must hold an integer; any other value throws NumberFormatException and
    		// ends the loop.
    		int alarmId=Integer.parseInt(c.getString(12));  //the current id is saved as int
    		// Written for every row, so after the loop this holds the last row's alarm id, which
    		// setSnooze reads.
    		mEditor.putInt("CURRENT_ALARM_ID", alarmId);
    		mEditor.commit();
			//The alert date time is saved as String e.g. d.m.y (4.9.2020) or false and time as String: h:m (16:54)
			//and boolean in a string false true
			String dateString=c.getString(1);  //the date is saved as String e.g. d.m.y (4.9.2012) or false
			String timeString=c.getString(2);  //the time is saved as String: h:m (16:54) or false
			String isActive=c.getString(10);  //the active state is saved as String false or true
			String message=c.getString(11);  //the message is saved as String
			String alarmString=dateString+" "+timeString;
			Date alarmDate=new Date();
			// If parsing fails, alarmDate stays at the time it was created, which is not after
			// currentDate, so no alarm is set.
			if(!dateString.equals("false")){
				try {
					alarmDate = format.parse(alarmString);
				} catch (ParseException e) {
					Log.d("spy","Error set Alarm 40");
					e.printStackTrace();
				}
				Date currentDate = new Date();
				if(isActive.equals("true") && alarmDate.after(currentDate)){
					//Set Alarm
					// GET ALARM MANAGER AND ENTRY POINT TO COMPONENT
					AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
					// CREATE PENDING INTENT REFER TO ALARM RECEIVER CLASS AND ACTION OF ACTIVITY
					Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
					
					alarmIntent.putExtra("MESSAGE", message);
					alarmIntent.putExtra("IS_ONE_TIME_ALARM", true);
					alarmIntent.putExtra("ALARM_ID", alarmId);
					// FLAG_UPDATE_CURRENT puts this intent's extras into an existing matching
					// PendingIntent, so an edited message is the one that rings.
					PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				    //SET ALARM
				    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDate.getTime(), alarmPendingIntent);
				}else if(!isActive.equals("true")){
					cancelAlarm(alarmId);
				}
			}
			c.moveToNext();
		}
		
		//close the db
		c.close();
        tdb.closeAll();
		
	}
	
	/**
	 * Repeating rows only, where the date is "false". Each gets today at its stored time, or the
	 * same time tomorrow if that has passed; an inactive row's alarm is cancelled. AlarmReceiver
	 * checks the weekday flags when the alarm fires.
	 */
	public void setAllDayAlarms(){
		//Get all alarms and set them
		Log.d("spy","Set All Day Alarms");
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm",Locale.getDefault());
		
		TimerDatabase tdb= new TimerDatabase(mContext);
		tdb.open();
		Cursor c=tdb.getTimerEntry(); //Get a cursor to the database
		int count =c.getCount();
		for(int i=0;i<count;i++){
    		int alarmId=Integer.parseInt(c.getString(12));  //the current id is saved as int
    		mEditor.putInt("CURRENT_ALARM_ID", alarmId);
    		mEditor.commit();
			//The alert date time is saved as String e.g. d.m.y (4.9.2020) or false and time as String: h:m (16:54)
			//and boolean in a string false true
			String dateString=c.getString(1);  //the date is saved as String e.g. d.m.y (4.9.2012) or false
			String timeString=c.getString(2);  //the time is saved as String: h:m (16:54) or false			
			String isDay1=c.getString(3);  //the day is saved as String false or true
			String isDay2=c.getString(4);  //the day is saved as String false or true
			String isDay3=c.getString(5);  //the day is saved as String false or true
			String isDay4=c.getString(6);  //the day is saved as String false or true
			String isDay5=c.getString(7);  //the day is saved as String false or true
			String isDay6=c.getString(8);  //the day is saved as String false or true
			String isDay7=c.getString(9);  //the day is saved as String false or true
			
			String daysList[]=new String[]{isDay7,isDay1,isDay2,isDay3,isDay4,isDay5,isDay6};
			String isActive=c.getString(10);  //the active state is saved as String false or true
			String message=c.getString(11);  //the message is saved as String
			
			//Get Calendar
			Date currentDate = new Date();
			Calendar currentCal=Calendar.getInstance();
			int currentDay=currentCal.get(Calendar.DAY_OF_MONTH);
			int currentMonth=currentCal.get(Calendar.MONTH)+1;
			int currentYear=currentCal.get(Calendar.YEAR);
			// Today in unpadded d.M.yyyy, e.g. "4.9.2020 16:54". Parsing with dd and MM still
			// accepts single digits.
			String currentDateString=currentDay+"."+currentMonth+"."+currentYear;
			String alarmString=currentDateString+" "+timeString;
			Date alarmDate=new Date();
			if(dateString.equals("false")){
				try {
					alarmDate = format.parse(alarmString);
				} catch (ParseException e) {
					Log.d("spy","Error set Alarm 130");
					e.printStackTrace();
				}
				if(isActive.equals("true") ){
					if(alarmDate.after(currentDate)){
						Log.d("spy","alarm after current:"+alarmDate);
						//Set Alarm
						// GET ALARM MANAGER AND ENTRY POINT TO COMPONENT
						AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						// CREATE PENDING INTENT REFER TO ALARM RECEIVER CLASS AND ACTION OF ACTIVITY
						Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
						alarmIntent.putExtra("MESSAGE", message);
						alarmIntent.putExtra("IS_ONE_TIME_ALARM", false);
						alarmIntent.putExtra("ALARM_ID", alarmId);
						PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					    //SET ALARM
					    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDate.getTime(), alarmPendingIntent);
					    
					}else if(alarmDate.before(currentDate)){
						Log.d("spy","alarm before current:"+alarmDate);
						Calendar cal = Calendar.getInstance();
						cal.setTime(alarmDate);
						// A lenient Calendar rolls day plus one into the next month, e.g. 31
						// January becomes 1 February.
						cal.set(Calendar.DAY_OF_MONTH,cal.get(Calendar.DAY_OF_MONTH)+1);
						
						AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						// CREATE PENDING INTENT REFER TO ALARM RECEIVER CLASS AND ACTION OF ACTIVITY
						Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
						alarmIntent.putExtra("MESSAGE", message);
						alarmIntent.putExtra("IS_ONE_TIME_ALARM", false);
						alarmIntent.putExtra("ALARM_ID", alarmId);
						PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					    //SET ALARM
						alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmPendingIntent);
					}
				    
				}else{
					cancelAlarm(alarmId);
				}
			}
			c.moveToNext();
		}
		
        //close the db
		c.close();
        tdb.closeAll();
		
	}
	
	/**
	 * The delay is the stored SET_SNOOZE_TIME plus one minute, e.g. 4 gives 5 minutes from now and
	 * the default gives 2. A CURRENT_ALARM_ID of -1 means none is stored, and nothing is
	 * scheduled.
	 */
	public void setSnooze(String message){
		snoozeMinutes=mPrefs.getInt("SET_SNOOZE_TIME", 1)+1;
		
		//get current alarm id
		int currentAlarmId=mPrefs.getInt("CURRENT_ALARM_ID", -1);
		if(currentAlarmId!=-1){
			Calendar cal=Calendar.getInstance();
			AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		    // CREATE PENDING INTENT REFER TO ALARM RECEIVER CLASS AND ACTION OF ACTIVITY
		    Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
		    // With flag 0 an existing pending intent for this id (a daily alarm's, set again by
		    // Stop) keeps its own extras; a new one has no IS_ONE_TIME_ALARM and counts as one-time.
		    alarmIntent.putExtra("ALARM_ID",currentAlarmId);
		    alarmIntent.putExtra("MESSAGE", message);
		    PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, currentAlarmId, alarmIntent, 0);
		    //SET ALARM
		    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+60000*snoozeMinutes, alarmPendingIntent);
		}
		
	}
	
	/**
	 * Matching uses component and request code only, not extras. This plain intent therefore
	 * cancels the alarm set for this id, whatever extras it carried.
	 */
	public void cancelAlarm(int id){
		Log.d("spy","Cancel id:"+id);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// CREATE PENDING INTENT REFER TO ALARM RECEIVER CLASS AND ACTION OF ACTIVITY
		Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, id, alarmIntent, 0);
	    //Cancel ALARM
		alarmManager.cancel(alarmPendingIntent);
	}
	
}
