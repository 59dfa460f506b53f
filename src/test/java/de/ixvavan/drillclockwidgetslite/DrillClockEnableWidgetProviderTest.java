/*
 * Checks the enable widget. Each update of the provider hands drawing to
 * DrillClockEnableWidgetUpdateService, and a click on any widget flips the boolean
 * DRILL_CLOCK_WIDGET_ENABLED in the default preferences and broadcasts an update for all widget
 * ids. Robolectric only queues service starts, so runStartedServices must be called after each
 * update before the images are checked.
 */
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
	/**
	 * Shadow of the app widget manager, used to create widgets and to get the views drawn for
	 * them.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Test
	public void updateDrawsEnabledWidgetsAndEachClickOnEitherFlipsSettingAndRedrawsBoth() {
		int first = widgets.createWidget(DrillClockEnableWidgetProvider.class, R.layout.drill_clock_enable_widget);
		int second = widgets.createWidget(DrillClockEnableWidgetProvider.class, R.layout.drill_clock_enable_widget);
		// The plain update that creating a widget sends must not flip the setting.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("DRILL_CLOCK_WIDGET_ENABLED"));
		runStartedServices();
		assertImages(R.drawable.drill_clock_enable_widget_enabled, first, second);

		button(first).performClick();
		ShadowLooper.idleMainLooper();
		// The first recorded broadcast is the update sent by the click. It carries both widget
		// ids, so both widgets are redrawn.
		Intent click = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, click.getAction());
		assertEquals(2, click.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS).length);
		// The key was absent before the click, and reading with a default of true shows that the
		// first click wrote false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DRILL_CLOCK_WIDGET_ENABLED", true));
		runStartedServices();
		assertImages(R.drawable.drill_clock_enable_widget_disabled, first, second);

		button(second).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DRILL_CLOCK_WIDGET_ENABLED", false));
		runStartedServices();
		assertImages(R.drawable.drill_clock_enable_widget_enabled, first, second);
	}

	private ImageView button(int id) {
		return widgets.getViewFor(id).findViewById(R.id.widget_enable_disable_button);
	}

	private void assertImages(int image, int... ids) {
		for (int id : ids) {
			assertEquals(image, shadowOf(button(id).getDrawable()).getCreatedFromResId());
		}
	}

	/**
	 * Runs every queued service start in order and asserts that each one is the update service.
	 * The caller must have queued at least one start, because the first intent is used before it
	 * is checked.
	 */
	private void runStartedServices() {
		Intent service = shadowOf(app).getNextStartedService();
		do {
			assertEquals(DrillClockEnableWidgetUpdateService.class.getName(), service.getComponent().getClassName());
			Robolectric.buildService(DrillClockEnableWidgetUpdateService.class, service).create().startCommand(0, 1);
		} while ((service = shadowOf(app).getNextStartedService()) != null);
	}
}
