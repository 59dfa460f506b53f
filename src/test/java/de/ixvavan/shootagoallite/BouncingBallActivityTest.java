/*
 * Robolectric tests for the goal-shooting alarm game. openGame opens mode 2, takes the content
 * view's first child as the game view and reads its private mBall and mBox fields by reflection,
 * so tests can place and move the ball directly. swipeUp sends a down at y 300 and a move to y 200
 * ten milliseconds later. shootAtGoal places the ball midway between Goal.left and Goal.right and
 * steps it upward. Scores and the finished flag are read through Goal's static methods.
 */
package de.ixvavan.shootagoallite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.ixvavan.drillclockalarmslite.AlarmScreens;
import de.ixvavan.drillclockalarmslite.SnoozeActivity;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BouncingBallActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private BouncingBallActivity activity;
	private View view;

	private Ball openGame() throws Exception {
		activity = AlarmScreens.open(2, BouncingBallActivity.class);
		view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (Ball) part("mBall");
	}

	/**
	 * Looks the field up on BouncingBallView, so the view found by openGame must be of that class.
	 */
	private Object part(String name) throws Exception {
		Field f = BouncingBallView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}

	private void swipeUp() {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
	}

	/** Sends the ball straight up through the goal's middle, frame by frame. */
	private void shootAtGoal(Ball ball, Box box) {
		// Starting at y 40 and moving 5 up per step, five steps carry the ball up to y 15.
		ball.x = (Goal.left + Goal.right) / 2;
		ball.y = 40;
		ball.speedX = 0;
		ball.speedY = -5;
		for (int i = 0; i < 5; i++) {
			ball.moveWithCollisionDetection(box);
		}
	}

	@Test
	public void swipedGoalsUpToTheSetCountStopTheAlarmAndBackIsIgnored() throws Exception {
		Ball ball = openGame();
		Box box = (Box) part("mBox");
		// The field box spans the view's width less one.
		assertEquals(view.getWidth() - 1, box.xMax, 0);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		shootAtGoal(ball, box); // not armed: passes without scoring
		assertEquals(0, Goal.getPoints());

		float speedY = ball.speedY;
		swipeUp();
		// An upward swipe must push the ball's vertical speed further toward negative, that is,
		// upward.
		assertTrue(ball.speedY < speedY);
		shootAtGoal(ball, box);
		assertEquals(1, Goal.getPoints());
		assertFalse(Goal.isBallTouched());
		assertFalse(activity.isFinishing());
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The repeater is taken from the ball before the final goal, so assertCancelled checks the
		// timer in use.
		Timer repeater = AlarmScreens.repeater(ball);
		swipeUp();
		shootAtGoal(ball, box);
		assertEquals(2, Goal.getPoints());
		assertTrue(Goal.getIsFinished());
		assertTrue(activity.isFinishing());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		AlarmScreens.assertCancelled(repeater);
	}

	@Test
	public void ballMovesAndBouncesOffEveryEdgeOfTheField() throws Exception {
		Ball ball = openGame();
		// A separate 200 by 100 box gives known bounds, independent of the view's size.
		Box box = new Box(Color.BLACK);
		box.set(0, 0, 200, 100);
		float lastX = ball.x, lastY = ball.y;
		int flipsX = 0, flipsY = 0;
		boolean moved = false;
		for (int i = 0; i < 200; i++) {
			// Over 200 steps the ball, radius included, must stay inside the box on both axes.
			assertTrue("x " + ball.x, ball.x - ball.radius >= box.xMin && ball.x + ball.radius <= box.xMax);
			assertTrue("y " + ball.y, ball.y - ball.radius >= box.yMin && ball.y + ball.radius <= box.yMax);
			float sx = ball.speedX, sy = ball.speedY;
			ball.moveWithCollisionDetection(box);
			moved |= ball.x != lastX || ball.y != lastY;
			lastX = ball.x;
			lastY = ball.y;
			// A change in sign counts as a bounce, including a speed that turns to zero; at least
			// four are needed per axis.
			if (Math.signum(sx) != Math.signum(ball.speedX)) flipsX++;
			if (Math.signum(sy) != Math.signum(ball.speedY)) flipsY++;
		}
		assertTrue(moved);
		assertTrue("x bounces: " + flipsX, flipsX >= 4);
		assertTrue("y bounces: " + flipsY, flipsY >= 4);
	}

	@Test
	public void withSnoozeOnTheLastGoalOpensTheSnoozeScreen() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("DRILL_CLOCK_SET_SNOOZE_ON_OFF", true).putInt("SET_GOAL_COUNT", 0).commit();
		Ball ball = openGame();
		swipeUp();
		shootAtGoal(ball, (Box) part("mBox"));
		assertTrue(activity.isFinishing());
		Intent snooze = shadowOf(activity).getNextStartedActivity();
		assertEquals(SnoozeActivity.class.getName(), snooze.getComponent().getClassName());
		assertEquals("Wake up", snooze.getStringExtra("ALARM_MESSAGE"));
	}
}
