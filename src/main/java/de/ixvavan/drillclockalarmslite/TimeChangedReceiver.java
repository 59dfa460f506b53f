/*
 * Re-sets the all-day alarms and then the one-time alarms through AlarmHelper on each broadcast it
 * receives.
 */
package de.ixvavan.drillclockalarmslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
	
		AlarmHelper helper = new AlarmHelper(context);
		helper.setAllDayAlarms();
		helper.setOneTimeAlarms();
	}
}
