package de.ixvavan.drillclockalarmslite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import de.ixvavan.drillclockdatabaselite.TimerDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmBootReceiverTest {

	@Test
	public void bootSetsTheStoredDatedAndDailyAlarms() {
		Application app = RuntimeEnvironment.getApplication();
		TimerDatabase td = new TimerDatabase(app).open();
		td.insertAlarm("1.1.2099", "9:0", "false", "false", "false", "false", "false", "false", "false", "true", "dated", "41");
		td.insertAlarm("false", "9:0", "true", "true", "true", "true", "true", "true", "true", "true", "daily", "42");
		td.closeAll();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertEquals(2, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
	}
}
