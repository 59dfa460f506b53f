/*
 * A custom view that runs the game loop. It owns the box, ball, goal and status text; onDraw
 * paints them and, while the game is unfinished, advances the ball, refreshes the score, sleeps 30
 * ms and invalidates itself, giving a frame roughly every 30 ms on the UI thread. Drags add their
 * movement to the ball's speed and arm the goal.
 */
package de.ixvavan.shootagoallite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class BouncingBallView extends View {

	private Box mBox;
	private Ball mBall;
	private Goal mGoal;
	private Context mContext;
	private StatusMessage mStatusMessage;
	private float previousX;
	private float previousY;

	public BouncingBallView(Context context) {
		super(context);
		mContext = context;
		mBox = new Box(Color.BLACK);
		mBall = new Ball(Color.GREEN, mContext);
		mGoal = new Goal(Color.RED, mContext);
		mStatusMessage = new StatusMessage(mContext, Color.WHITE);
		setFocusable(true);
		requestFocus();
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mBox.draw(canvas);
		mBall.draw(canvas);
		mGoal.draw(canvas);
		mStatusMessage.draw(canvas);
		if (!Goal.isFinished) {
			mBall.moveWithCollisionDetection(mBox);
			mStatusMessage.update(Goal.getPoints());
			try {
				// The sleep on the UI thread sets the frame pace.
				Thread.sleep(30);
			} catch (InterruptedException e) {}
			invalidate();
		}
	}

	/**
	 * Stops the ball's alarm without finishing the game.
	 */
	void stopAlarm() {
		mBall.stopAlarm();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldW, int oldH) {
		// The box follows the view's size, and the ball bounces off these edges.
		mBox.set(0, 0, w, h);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float currentX = event.getX();
		float currentY = event.getY();
		float dx;
		float dy;
		// the smaller side of the box scales the swipe speed
		float heightOfScreen = mBox.xMax;
		if (mBox.xMax > mBox.yMax) {
			heightOfScreen = mBox.yMax;
		} 
		// Example: on a 480x800 box the smaller side is 480, so velocity is about 0.0104, and a 96
		// px drag adds 1 to the speed.
		float velocity = 5.0f/heightOfScreen;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Any drag arms the goal for the next pass.
			Goal.setTouched(true);
			dx = currentX - previousX;
			dy = currentY - previousY;
			mBall.speedX += velocity * dx;
			mBall.speedY += velocity * dy;
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
			
		}
		// These are updated on every event, including ACTION_DOWN, so the first move is measured
		// from the touch-down point.
		previousX = currentX;
		previousY = currentY;
		return true;
	}		
}
