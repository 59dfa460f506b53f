/*
 * Full-screen host for the goal game, shown over the lock screen with the screen kept on. onCreate
 * reads the alarm message and the one-time flag from the launching intent, resets Goal's static
 * score and pushes both values into Ball's statics. The back button is disabled, so scoring the
 * goals is the only way out.
 */
package de.ixvavan.shootagoallite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import de.ixvavan.drillclocklite.R;

public class BouncingBallActivity extends Activity {
	
	private String message = "";
	private boolean isOneTimeAlarm = true;
	private BouncingBallView mBouncingBallView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Show above the lock screen and keep the screen on
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		mBouncingBallView = new BouncingBallView(this);
		setContentView(mBouncingBallView);
		Intent intent = getIntent();
		if (intent != null) {
			message = intent.getStringExtra("ALARM_MESSAGE");
			// A missing extra falls back to the built-in "message not available" text.
			if (message == null) {
				message = getString(R.string.message_not_available);
			}
		} else {
			message = getString(R.string.message_not_available);
		}
		isOneTimeAlarm = intent.getBooleanExtra("IS_ONE_TIME_ALARM", true);
		// Goal keeps its state in static fields that outlive earlier games, so it is cleared here.
		Goal.setIsFinished(false);
		Goal.resetPoints();
		Ball.setIsOneTimeAlarm(isOneTimeAlarm);
		Ball.setMessage(message);
	}

	@Override
	public void onBackPressed() {
		// Ignoring back keeps the alarm running until the game is won.
		return;
	}
	
	@Override
	protected void onDestroy() {
		// A screen rebuilt for a configuration change stops its ball's alarm; the new ball rings.
		if (isChangingConfigurations()) {
			mBouncingBallView.stopAlarm();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
