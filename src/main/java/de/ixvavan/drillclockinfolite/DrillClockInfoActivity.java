/*
 * Shows the app's info screen and connects its four buttons to dialogs and actions built by
 * InfoHelper. onCreate inflates the layout, init then looks up the buttons and creates the helper,
 * and only after that does setListeners attach click handlers that use those fields. Each click
 * builds a new dialog, or for the manual starts InfoHelper's background copy and viewer launch.
 */
package de.ixvavan.drillclockinfolite;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.ixvavan.drillclocklite.R;

public class DrillClockInfoActivity extends Activity {

	private Button mEulaButton			= null;
    private Button mManualButton		= null;
	private Button mContactButton		= null;
	private Button mMoreFromDevButton	= null;

	private InfoHelper mInfoHelper		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drill_clock_info_activity_layout);
		init();
		setListeners();
	}

	private void init(){
	    mEulaButton			= (Button)findViewById(R.id.drill_clock_eula_button);
        mContactButton		= (Button)findViewById(R.id.drill_clock_contact_button);
        mMoreFromDevButton  = (Button)findViewById(R.id.drill_clock_more_from_developer_button);
        mManualButton       = (Button)findViewById(R.id.drill_clock_manual_button);
        mInfoHelper         = new InfoHelper(this);
    }

	private void setListeners(){

        mEulaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog eulaDialog = mInfoHelper.getEULADialog();
                eulaDialog.show();
            }
        });
        mContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog contactDialog = mInfoHelper.getContactDialog();
                contactDialog.show();
            }
        });
        mMoreFromDevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title        = getString(R.string.drill_clock_attention_dialog_title);
                String message      = getString(R.string.drill_clock_internet_warning);
                // InfoHelper's dialog reads option 2 as a request to open a store search for the
                // developer's apps when OK is pressed; cancel just closes it.
                Dialog showDevOnPlaystoreDialog = mInfoHelper.getInternetConnectionWarningDialog(title, message, CONNECT_FOR_DEVELOPER);
                showDevOnPlaystoreDialog.show();

            }
        });
        mManualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoHelper.startCopy();
            }
        });
    }

    /**
     * These values must match the constants of the same names in InfoHelper, which compares the
     * option number it receives.
     */
    private final int CONNECT_FOR_PDF = 1;
    private final int CONNECT_FOR_DEVELOPER = 2;

}
