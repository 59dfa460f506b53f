/*
 * Toggles the widget's enabled preference on its own click and starts the update service to redraw
 * the widgets. onReceive flips the flag first and then hands the intent to AppWidgetProvider,
 * which passes updates on to onUpdate.
 */
package de.ixvavan.drillclockwidgetslite;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The enable widget. Its own click arrives as an update carrying "ID" = "ENABLE_WIDGET", which
 * flips DRILL_CLOCK_WIDGET_ENABLED before the widgets are redrawn.
 */
public class DrillClockEnableWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ENABLE_WIDGET".equals(intent.getStringExtra("ID"))) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing preference counts as enabled, as in DrillClockEnableWidgetUpdateService.
			boolean isEnabled = prefs.getBoolean("DRILL_CLOCK_WIDGET_ENABLED", true);
			// commit writes synchronously, so the redraw that follows already reads the new value;
			// a second click flips it back.
			prefs.edit().putBoolean("DRILL_CLOCK_WIDGET_ENABLED", !isEnabled).commit();
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The service redraws every widget of this provider from the current preference.
		context.startService(new Intent(context, DrillClockEnableWidgetUpdateService.class));
	}
}
