/*
 * Shows each stored timer as a list row. For every row, getView opens the timer database and
 * copies one cursor row's columns into strings. It then formats the time in the device's 12- or
 * 24-hour style. Repeating timers, stored with date "false", show their chosen weekdays; one-time
 * timers show their date. The strings given to the constructor go to ArrayAdapter, but getView
 * never reads those items, so row content comes only from the database.
 */
package de.ixvavan.customguielementslite;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;
import de.ixvavan.drillclocklite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TimeListAdapter extends ArrayAdapter<String> {
	
	private Context mContext;
	private TimerDatabase mDatabase;
	
	private String mondayString="";
	private String tuesdayString="";
	private String wednesdayString="";
	private String thursdayString="";
	private String fridayString="";
	private String saturdayString="";
	private String sundayString="";
	/**
	 * Seven localized weekday labels, Monday first, in the same order as cursor columns 3 to 9 and
	 * as daysList in getView, so one index pairs a day flag with its label.
	 */
	private String[] weekdayShortStrings;

	public TimeListAdapter(Context context, int textViewResourceId, ArrayList<String> data) {
		super(context, textViewResourceId, data);
		this.mContext=context;
		this.mDatabase=new TimerDatabase(mContext);
		this.mondayString=mContext.getString(R.string.set_time_day_monday_button_text);
		this.tuesdayString=mContext.getString(R.string.set_time_day_tuesday_button_text);
		this.wednesdayString=mContext.getString(R.string.set_time_day_wednesday_button_text);
		this.thursdayString=mContext.getString(R.string.set_time_day_thursday_button_text);
		this.fridayString=mContext.getString(R.string.set_time_day_friday_button_text);
		this.saturdayString=mContext.getString(R.string.set_time_day_saturday_button_text);
		this.sundayString=mContext.getString(R.string.set_time_day_sunday_button_text);
		this.weekdayShortStrings=new String[] {mondayString,tuesdayString,wednesdayString,thursdayString,fridayString,saturdayString,sundayString};
	}
	
	/**
	 * A recycled convertView keeps its old content, so any value this method does not set shows
	 * what an earlier row left behind. The database is opened and closed on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.timer_item,null);
		}
		
		SimpleDateFormat timeFormat;
		Calendar cal=Calendar.getInstance();
		
		if(DateFormat.is24HourFormat(mContext)){
			timeFormat=new SimpleDateFormat("HH:mm",Locale.getDefault());
		}else{
			timeFormat=new SimpleDateFormat("hh:mm",Locale.getDefault());
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy",Locale.getDefault());
		
		ImageView enabledView=(ImageView)convertView.findViewById(R.id.timer_item_enabled_view);
		TextView timeView=(TextView)convertView.findViewById(R.id.timer_item_time_view);
		TextView dayView=(TextView)convertView.findViewById(R.id.timer_item_day_view);
		TextView messageInputView=(TextView)convertView.findViewById(R.id.timer_item_message_view);

		mDatabase.open();
		Cursor c = mDatabase.getTimerEntry();
		c.move(position);
		
		String id="";
		String alarmId="";
		String date="";
		String time="";
		String monday="";
		String tuesday="";
		String wednesday="";
		String thursday="";
		String friday="";
		String saturday="";
		String sunday="";
		String isActive="";
		String message="";
		
		id=c.getString(0);  //get the primary key from the database
		alarmId=c.getString(12);  //the alarm id used for the pending intent
		date=c.getString(1);  //the date is saved as String e.g. 4.9.2012 or false
		time=c.getString(2);  //the time is saved as String 16:54
		monday=c.getString(3);  //the day is saved as String false or true
		tuesday=c.getString(4);  //the day is saved as String false or true
		wednesday=c.getString(5);  //the day is saved as String false or true
		thursday=c.getString(6);  //the day is saved as String false or true
		friday=c.getString(7);  //the day is saved as String false or true
		saturday=c.getString(8);  //the day is saved as String false or true
		sunday=c.getString(9);  //the day is saved as String false or true
		isActive=c.getString(10);  //the active state is saved as String false or true
		message=c.getString(11);  //the message is saved as String
		// Every column is copied into a string before the cursor and database are closed, so all
		// later parsing works only on these copies.
		c.close();
		mDatabase.closeAll();

		String[] daysList=new String[7];
		daysList[0]=monday;
		daysList[1]=tuesday;
		daysList[2]=wednesday;
		daysList[3]=thursday;
		daysList[4]=friday;
		daysList[5]=saturday;
		daysList[6]=sunday;
		
		// Splits the stored time at its first colon: "16:54" gives hours "16" and minutes "54". A
		// time without a colon makes substring throw.
		int timeSub=time.indexOf(":");
		String timeHours=time.substring(0, timeSub);
		String timeMinutes=time.substring(timeSub+1, time.length());
		
		String timeString=""; //e.g. 16:56
		String dayTimeString=""; //e.g. AM PM
		
		// Only hour and minute are set on today's calendar, so AM_PM follows the stored hour. For
		// example, 16:54 gives PM and shows "04:54 PM" in 12-hour mode, or "16:54" in 24-hour
		// mode.
		cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(timeHours));
		cal.set(Calendar.MINUTE,Integer.parseInt(timeMinutes));
		int am_pm=cal.get(Calendar.AM_PM);
		
		if(!DateFormat.is24HourFormat(mContext)){
			if(am_pm==Calendar.AM){
				dayTimeString="AM";
			}else if(am_pm==Calendar.PM){
				dayTimeString="PM";
			}
			timeString=timeFormat.format(cal.getTime())+" "+dayTimeString;
		}else{
			timeString=timeFormat.format(cal.getTime());
		}
		
		// For each weekday whose flag is not "false", adds the first two characters of its label
		// and a space. With labels "Monday" and "Friday", those two days give "Mo Fr ". A label
		// shorter than two characters makes substring throw.
		if(date.equals("false")){
			String days="";
			for(int i=0;i<daysList.length;i++){
				if(!daysList[i].equals("false")){
					days=days+weekdayShortStrings[i].substring(0, 2)+" ";
				}
			}
			timeView.setText(timeString);
			dayView.setText(days);
		}else{
			String dateString="";
			
			// Splits the date at its first and last dot. "4.9.2012" gives day 4, month 9 (set as
			// Calendar month 8 because Calendar months start at zero) and year 2012, and is shown
			// as "04.09.2012".
			int dateSubFirst=date.indexOf(".");
			int dateSubLast=date.lastIndexOf(".");
			String dateDay=date.substring(0, dateSubFirst);
			String dateMonth=date.substring(dateSubFirst+1, dateSubLast);
			String dateYear=date.substring(dateSubLast+1, date.length());
			
			cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(dateDay));
			cal.set(Calendar.MONTH,Integer.parseInt(dateMonth)-1);
			cal.set(Calendar.YEAR,Integer.parseInt(dateYear));
			cal.set(Calendar.HOUR_OF_DAY,2);
			
			dateString=dateFormat.format(cal.getTime());
			timeView.setText(timeString);
			dayView.setText(dateString);
		}

		// An active value other than "true" or "false" sets no image, so the icon from a recycled
		// view stays.
		if(isActive.equals("true")){
			enabledView.setImageResource(R.drawable.hook);
		}else if(isActive.equals("false")){
			enabledView.setImageResource(R.drawable.tick);
		}
		messageInputView.setText(message);
		
		// Tags keyed by string resource ids let code that holds this row view read back its
		// primary key, active state and alarm id.
		convertView.setTag(R.string.time_adapter_view_id_key,id);
		convertView.setTag(R.string.time_adapter_view_enabled_key,isActive);
		convertView.setTag(R.string.time_adapter_view_alarm_id_key,alarmId);
			
		return convertView;
	}

}
