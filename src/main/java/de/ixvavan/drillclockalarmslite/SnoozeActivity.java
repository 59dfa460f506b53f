/*
 * Shows the alarm screen's stop and snooze buttons. Each button silences the alarm through a new
 * PlayAlarm, finishes the screen and releases WakeLocker, and snooze also asks AlarmHelper to set
 * a snooze that carries the alarm message. The message comes from the starting intent's
 * ALARM_MESSAGE extra, with a string resource as the fallback. Back presses are ignored, so one of
 * the two buttons must be used.
 */
package de.ixvavan.drillclockalarmslite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.ixvavan.drillclocklite.R;

public class SnoozeActivity extends Activity {

	private Button mSnoozeButton;
	private Button mStopButton;
	
	private String message = "";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		this.setContentView(R.layout.snooze_activity_layout);		
				
		init();
		setListeners();
	}

	private void init() {
		
		mStopButton = (Button) findViewById(R.id.snooze_activity_stop_button);
		mSnoozeButton = (Button) findViewById(R.id.snooze_activity_snooze_button);
		
		Intent intent = getIntent();		
		// The starting intent must carry extras, since getExtras is called on it directly.
		message = intent.getExtras().getString("ALARM_MESSAGE");
		
		if (message == null) {
			message = getString(R.string.message_not_available);
		}	
	}
	
    private void setListeners() {
		
	    mStopButton.setOnClickListener(new View.OnClickListener() {        
	            @Override
	            public void onClick(View v) {
	            	  
	            	PlayAlarm play = new PlayAlarm(SnoozeActivity.this);
	            	play.stopAlarmSound();
	            	          			  
	    			SnoozeActivity.this.finish();
	  			  
	    			WakeLocker.release();	            	
	            }
	    });

	    mSnoozeButton.setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(View v) {
            	
            	PlayAlarm play = new PlayAlarm(SnoozeActivity.this);
            	play.stopAlarmSound();
        			
    			AlarmHelper helper = new AlarmHelper(SnoozeActivity.this);
      		    // The message handed on here is either the received one or the fallback text.
      		    helper.setSnooze(message);
      		  
      		    SnoozeActivity.this.finish();
      		  
      		    WakeLocker.release();
            }
	    });

	}
   
    @Override
    public void onBackPressed() { }
}
