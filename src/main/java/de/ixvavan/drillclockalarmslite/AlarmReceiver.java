package de.ixvavan.drillclockalarmslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;
import de.ixvavan.electricitylite.MagneticFieldActivity;
import de.ixvavan.lightsonlite.LightsOnActivity;
import de.ixvavan.mathgeniuslite.MathGeniusActivity;
import de.ixvavan.morningexerciselite.MorningExerciseActivity;
import de.ixvavan.scancolorlite.ScanColorActivity;
import de.ixvavan.shootagoallite.BouncingBallActivity;
import de.ixvavan.tictactoelite.TicTacToeActivity;

import java.util.Calendar;
import java.util.Random;

/**
 * Handles every fired alarm. It picks the wake-up activity from OPTION_MODUS; a repeating alarm
 * opens it only if today's weekday flag is set, and otherwise schedules again.
 */
public class AlarmReceiver extends BroadcastReceiver {
	
	private SharedPreferences mPrefs;
	private final String OPTION_MODUS="OPTION_MODUS";
	
	/**
	 * These must equal the values stored under OPTION_MODUS; 0 is also the default when nothing is
	 * stored.
	 */
	private final int DEFAULT_OPTION=0;
	private final int NASTY_OPTION=1;
	private final int SHOOT_OPTION=2;
	private final int MATH_OPTION=3;
	private final int GYM_OPTION=4;
	private final int LIGHTS_OPTION=5;
	private final int MAGNETIC_OPTION=6;
	private final int SCAN_COLOR_OPTION=7;
	private final int TIC_TAC_TOE_OPTION=8;
	private final int SURPRISE_OPTION=9;
	
	/**
	 * Pool for SURPRISE_OPTION; nextInt(length) picks an index from 0 to 7 with equal chance.
	 */
	private Class[] mRandomActivity={
			DefaultAlarmReceiverActivity.class,
			BouncingBallActivity.class,
			MathGeniusActivity.class,
			MorningExerciseActivity.class,
			LightsOnActivity.class,
			MagneticFieldActivity.class,
			ScanColorActivity.class,
			TicTacToeActivity.class};
	
	private Random mRandom;
	
	
	public AlarmReceiver(){
		mRandom=new Random();
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		//Set CPU to stay on and not go to sleep
        WakeLocker.acquire(context);
        
        //Get the message
        String message=intent.getStringExtra("MESSAGE");
        // A snooze that found this id's pending intent keeps its extras; a new one has no such
        // extra and counts as one-time.
        boolean isOneTimeAlarm=intent.getBooleanExtra("IS_ONE_TIME_ALARM", true); //per default a one time alarm
        int alarmId=intent.getIntExtra("ALARM_ID", -1); //default -1
        
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int optionModus=mPrefs.getInt(OPTION_MODUS, DEFAULT_OPTION);
        
        Intent startAlarmReceiverActivity=null;
        
        if(optionModus==DEFAULT_OPTION){
        	startAlarmReceiverActivity= new Intent(context, DefaultAlarmReceiverActivity.class);
        }else if(optionModus==NASTY_OPTION){
        	startAlarmReceiverActivity= new Intent(context, DefaultAlarmReceiverActivity.class);
        }else if(optionModus==SHOOT_OPTION){
        	startAlarmReceiverActivity= new Intent(context, BouncingBallActivity.class);
        }else if(optionModus==MATH_OPTION){
        	startAlarmReceiverActivity= new Intent(context, MathGeniusActivity.class);
        }else if(optionModus==GYM_OPTION){
        	startAlarmReceiverActivity= new Intent(context, MorningExerciseActivity.class);
        }else if(optionModus==LIGHTS_OPTION){
        	startAlarmReceiverActivity= new Intent(context, LightsOnActivity.class);
        }else if(optionModus==MAGNETIC_OPTION){
        	startAlarmReceiverActivity= new Intent(context, MagneticFieldActivity.class);
        }else if(optionModus==SCAN_COLOR_OPTION){
        	startAlarmReceiverActivity= new Intent(context, ScanColorActivity.class);
        }else if(optionModus==TIC_TAC_TOE_OPTION){
        	startAlarmReceiverActivity= new Intent(context, TicTacToeActivity.class);
        }else if(optionModus==SURPRISE_OPTION){
        	//get a random number 
        	int randomClassNumber=this.mRandom.nextInt(mRandomActivity.length);
        	startAlarmReceiverActivity= new Intent(context, mRandomActivity[randomClassNumber]);
        }
        
        String mondayEnabled="false";
    	String tuesdayEnabled="false";
    	String wednesdayEnabled="false";
    	String thursdayEnabled="false";
    	String fridayEnabled="false";
    	String saturdayEnabled="false";
    	String sundayEnabled="false";
        
        if(!isOneTimeAlarm){
	        //get all weekdays and check if something has to be done for today
	    	TimerDatabase td= new TimerDatabase(context);
			//Get a cursor to the database
			td.open();
			Cursor c=td.getTimerEntry();
			int count =c.getCount();
			//Loop over the alarms to find the one with the same id
			c.moveToFirst();
			// Linear search on column 12. If no row matches, all flags stay "false" and today
			// counts as off.
			for(int i=0;i<count;i++){
				int currentId=Integer.parseInt(c.getString(12));
				if(currentId==alarmId){
					mondayEnabled=c.getString(3);  //the day is saved as String false or true
					tuesdayEnabled=c.getString(4);  //the day is saved as String false or true
					wednesdayEnabled=c.getString(5);  //the day is saved as String false or true
					thursdayEnabled=c.getString(6);  //the day is saved as String false or true
					fridayEnabled=c.getString(7);  //the day is saved as String false or true
					saturdayEnabled=c.getString(8);  //the day is saved as String false or true
					sundayEnabled=c.getString(9);  //the day is saved as String false or true
					break;
				}
				c.moveToNext();
			}
			
			c.close();
			td.closeAll();
			
			// Sunday comes first because DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Minus one
			// gives indexes 0 to 6, e.g. Wednesday 4 gives index 3, wednesdayEnabled.
			String weekDaysString[]=new String[7];
			weekDaysString[0]=sundayEnabled;
			weekDaysString[1]=mondayEnabled;
			weekDaysString[2]=tuesdayEnabled;
			weekDaysString[3]=wednesdayEnabled;
			weekDaysString[4]=thursdayEnabled;
			weekDaysString[5]=fridayEnabled;
			weekDaysString[6]=saturdayEnabled;
	        
	        //Get Calendar
	        Calendar cal=Calendar.getInstance();	        
	        int calDay=cal.get(Calendar.DAY_OF_WEEK)-1; //Sunday=1..Saturday=7
	        String isTodayAlert=weekDaysString[calDay];
			
			// Off today. The fired time has just passed, so setAllDayAlarms moves this row to the
			// same time tomorrow and checks again then.
			if(isTodayAlert.equals("false")){
				//do nothing => set new alarm for next day
				AlarmHelper ah=new AlarmHelper(context);
				ah.setAllDayAlarms();
				
			}else if(isTodayAlert.equals("true")){
				//start activity for today
		        startAlarmReceiverActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	startAlarmReceiverActivity.putExtra("ALARM_MESSAGE", message);
	        	startAlarmReceiverActivity.putExtra("IS_ONE_TIME_ALARM", isOneTimeAlarm);
	        	context.startActivity(startAlarmReceiverActivity);
	        	
			}
		
        }else{
        	//only start the activity for one time alarms
        	startAlarmReceiverActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startAlarmReceiverActivity.putExtra("ALARM_MESSAGE", message);
        	startAlarmReceiverActivity.putExtra("IS_ONE_TIME_ALARM", isOneTimeAlarm);
        	context.startActivity(startAlarmReceiverActivity);
        }
        
	}
	

}
