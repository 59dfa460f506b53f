package de.ixvavan.drillclockwidgetslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import de.ixvavan.drillclocklite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DrillClockEnableWidgetProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Test
	public void updateDrawsEnabledWidgetAndEachClickFlipsSettingAndImage() {
		int id = widgets.createWidget(DrillClockEnableWidgetProvider.class, R.layout.drill_clock_enable_widget);
		// The plain update that creating the widget sends must not flip the setting.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("DRILL_CLOCK_WIDGET_ENABLED"));
		runStartedService();
		ImageView button = widgets.getViewFor(id).findViewById(R.id.widget_enable_disable_button);
		assertEquals(R.drawable.drill_clock_enable_widget_enabled, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertTrue(button.hasOnClickListeners());

		button.performClick();
		ShadowLooper.idleMainLooper();
		Intent click = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, click.getAction());
		assertEquals(id, click.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DRILL_CLOCK_WIDGET_ENABLED", true));
		runStartedService();
		button = widgets.getViewFor(id).findViewById(R.id.widget_enable_disable_button);
		assertEquals(R.drawable.drill_clock_enable_widget_disabled, shadowOf(button.getDrawable()).getCreatedFromResId());

		button.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DRILL_CLOCK_WIDGET_ENABLED", false));
		runStartedService();
		button = widgets.getViewFor(id).findViewById(R.id.widget_enable_disable_button);
		assertEquals(R.drawable.drill_clock_enable_widget_enabled, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	private void runStartedService() {
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DrillClockEnableWidgetUpdateService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DrillClockEnableWidgetUpdateService.class, service).create().startCommand(0, 1);
	}
}
