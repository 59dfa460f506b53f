/*
 * Main menu screen with four image buttons, each starting another screen; on first launch it also
 * forces an end-user agreement dialog. onCreate runs init and then setListeners before checking
 * the agreement, because the agreement dialog reads its text through the helper that init creates.
 * Accepting stores a flag in the default shared preferences so later launches skip the dialog, and
 * then offers a manual dialog whose OK button starts the helper's copy; declining closes the
 * activity.
 */
package de.ixvavan.drillclocklite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;
import de.ixvavan.drillclockinfolite.DrillClockInfoActivity;
import de.ixvavan.drillclockinfolite.InfoHelper;

public class DrillClockMainActivity extends Activity {
	
	/**
	 * Preference key for the acceptance flag; it is read with a default of false, so a fresh
	 * install always shows the dialog.
	 */
	private final String EULA_ACCEPT = "OMD_DRILL_CLOCK_EULA_ACCEPT";
	
	private ImageButton mTimerButton;
	private ImageButton mModusButton;
	private ImageButton mPrefButton;
	private ImageButton mInfoButton;
	/**
	 * Created in init; getEulaDialog and the manual dialog's OK button both use it, so init must
	 * run before either of them.
	 */
	private InfoHelper mInfoHelper;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        init();
        // Must follow init, since the listeners attach to buttons found there; run first, it would
        // throw a NullPointerException on the null fields.
        setListeners();
        
        boolean eulaAccepted = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(EULA_ACCEPT, false);
        
        if(!eulaAccepted) {
			Dialog eulaDialog = getEulaDialog();
			eulaDialog.show();
		}
    }
    
    private void init(){
    	mInfoHelper = new InfoHelper(this);
    	    	
    	mTimerButton = (ImageButton) findViewById(R.id.main_timer_button);
    	mModusButton = (ImageButton) findViewById(R.id.main_modus_buttton);
    	mPrefButton = (ImageButton) findViewById(R.id.main_preferences_button);
    	mInfoButton = (ImageButton) findViewById(R.id.main_info_button);
    	
    	// Opens the timer database and calls closeAll on every creation of this screen; the
    	// instance is not kept afterwards.
    	TimerDatabase td = new TimerDatabase(this);
    	td.open();
    	td.closeAll();
    }
    
    private void setListeners(){
    	mTimerButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent startTimerList = new Intent(DrillClockMainActivity.this, TimerView.class);				
				startActivity(startTimerList);	
			}		
		});  
    	
    	mModusButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent startOptionActivity = new Intent(DrillClockMainActivity.this, OptionsActivity.class);				
				startActivity(startOptionActivity);	
			}		
		});
    	
    	mPrefButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent startPreferences = new Intent(DrillClockMainActivity.this, DrillClockPreferenceActivity.class);				
				startActivity(startPreferences);	
			}		
		});
    	
    	mInfoButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent infoIntent = new Intent(DrillClockMainActivity.this, DrillClockInfoActivity.class);				
				startActivity(infoIntent);	
			}		
		});
    }
    
    private Dialog getEulaDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back cannot dismiss the dialog, so the user must choose accept or cancel, and the flag
		// stays unset unless they accept.
		builder.setCancelable(false);
		
		String eulaTitle = getString(R.string.drill_clock_eula_button_text);
		String eula = mInfoHelper.readFromFile(R.raw.eula);
		
		builder.setTitle(eulaTitle);
		builder.setMessage(eula);
		
		builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DrillClockMainActivity.this);
		    	SharedPreferences.Editor editor = prefs.edit();		    	
		    	editor.putBoolean(EULA_ACCEPT, true);
		    	// commit writes synchronously, so the flag is stored before the manual dialog
		    	// appears.
		    	editor.commit();
		    	dialog.dismiss();
		    	// Reached only through acceptance, so the manual prompt appears once, right after
		    	// the first acceptance.
		    	Dialog manualDialog = getManualDialog();
		    	manualDialog.show();
			}
		});
		
		String negativeButtonText = getString(R.string.cancel_button_text);
		builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finishes without saving the flag, so the agreement dialog returns on the next
				// launch.
				DrillClockMainActivity.this.finish();
			}
		});
		
		return builder.create();
    }
    
    private Dialog getManualDialog(){
    	AlertDialog.Builder manualBuilder = new AlertDialog.Builder(this);
    	manualBuilder.setTitle(R.string.drill_clock_manual_button_text);
    	manualBuilder.setMessage(R.string.please_read_manual_warning);
    	
    	manualBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mInfoHelper.startCopy();
			}
		});
    	
    	manualBuilder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
    	
    	
    	return manualBuilder.create();
    }
       
	
}
