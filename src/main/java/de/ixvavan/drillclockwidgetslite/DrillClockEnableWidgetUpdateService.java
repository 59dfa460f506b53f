/*
 * Redraws every placed enable/disable widget once and then stops itself. For each widget id it
 * builds views from the button layout and attaches a click broadcast addressed to
 * DrillClockEnableWidgetProvider. That broadcast carries the full id array and the "ENABLE_WIDGET"
 * marker. The button image is then picked from a boolean in the default shared preferences. The
 * service keeps no state between starts; each start reads the preference afresh.
 */
package de.ixvavan.drillclockwidgetslite;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import de.ixvavan.drillclocklite.R;

public class DrillClockEnableWidgetUpdateService extends Service {

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("drill", "onStartComand");
		// Build the widget update 
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		ComponentName thisWidget = new ComponentName(getApplicationContext(), DrillClockEnableWidgetProvider.class);
		// Holds the ids of all placed instances of the provider; when none are placed the loop is
		// skipped and the service just stops.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) {
			
			RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.drill_clock_enable_widget);
			Intent enableIntent = new Intent(getApplicationContext(),DrillClockEnableWidgetProvider.class);
			enableIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			enableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Each widget's click carries the whole id array rather than only its own id.
			enableIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			enableIntent.putExtra("ID", "ENABLE_WIDGET");
			// Same request code 1 with FLAG_UPDATE_CURRENT, so every widget shares one pending
			// intent that holds the latest extras.
			PendingIntent enablePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, enableIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Register an onClickListener
		   
			remoteViews.setOnClickPendingIntent(R.id.widget_enable_disable_button, enablePendingIntent);
		   
			// change image based on preference
			boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("DRILL_CLOCK_WIDGET_ENABLED", true);
			// A missing preference counts as true, so widgets show the enabled image before the
			// setting is ever written.
			if(isEnabled) {
				remoteViews.setInt(R.id.widget_enable_disable_button, "setImageResource", R.drawable.drill_clock_enable_widget_enabled);
			} else {
				remoteViews.setInt(R.id.widget_enable_disable_button, "setImageResource", R.drawable.drill_clock_enable_widget_disabled);
			}
		   
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		// Stops after one pass; every redraw needs a new start command.
		this.stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

}
