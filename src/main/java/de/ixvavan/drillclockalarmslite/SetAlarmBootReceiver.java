package de.ixvavan.drillclockalarmslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetAlarmBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		// Re-sets the one-time and all-day alarms through AlarmHelper on every broadcast received.
		AlarmHelper helper = new AlarmHelper(context);
		helper.setAllDayAlarms();
		helper.setOneTimeAlarms();
	}

}
