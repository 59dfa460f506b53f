/*
 * The target rectangle at the top of the screen. It also holds the game state shared with Ball and
 * BouncingBallView in static fields: bounds, points, touched and finished flags. The constructor
 * centres a goal 2×length wide on the display, spanning y 10 to 20; instances only draw it.
 */
package de.ixvavan.shootagoallite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import de.ixvavan.drillclocklite.R;

public class Goal {

	private int width = 200;
	private Context mContext;
	private DisplayMetrics mMetrics;
	public static float left = 0.0f;
	public static float top = 0.0f;
	public static float right = 0.0f;
	public static float bottom = 0.0f;
	private float center = 0.0f;
	private RectF mBounds;
	private Paint mPaint;
	public static int points = 0;
	public static boolean isTouched = false;
	public static int length = 20;
	public static boolean isFinished = false;

	public Goal(int color, Context context) {
		mContext = context;
		String lengthString = mContext.getString(R.string.shoot_a_ball_goal_length);
		length = Integer.parseInt(lengthString);
		mMetrics = mContext.getResources().getDisplayMetrics();
		// The goal is placed using the display width, not the view's size.
		width = mMetrics.widthPixels;
		// Example: a width of 480 and a length of 20 give a centre of 240, so left is 220 and
		// right is 260; integer division means 481 also gives a centre of 240.
		center = width/2;
		left = center - length;
		top = 10;
		right = center + length;
		bottom = top + 10;
		mBounds = new RectF();
		mPaint = new Paint();
		mPaint.setColor(color);
	}

	public static void addPoint() {
		points++;
	}
	
	public static int getPoints() {
		return points;
	}
	
	public static void resetPoints() {
		points = 0;
	}
	
	public static void setTouched(boolean touched) {
		isTouched = touched;
	}
	public static boolean isBallTouched() {
		return isTouched;
	}
	public static void setIsFinished(boolean finished) {
		isFinished = finished;
	}
	
	public static boolean getIsFinished() {
		return isFinished;
	}
	
	public void draw(Canvas canvas) {
		mBounds.set(left, top, right, bottom);
		canvas.drawRect(mBounds, mPaint);
	}

}
