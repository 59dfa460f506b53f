/*
 * Holds the field's inclusive pixel limits for the ball, and the filled rectangle drawn for it;
 * set gives both their values.
 */
package de.ixvavan.shootagoallite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The playing field the ball bounces within.
 */
public class Box {

	float xMin;
	float xMax;
	float yMin;
	float yMax;
	private Paint mPaint;
	private Rect mBounds;

	public Box(int color) {
		mPaint = new Paint();
		mPaint.setColor(color);
		mBounds = new Rect();
	}

	/**
	 * The last pixel row and column inside the field are the limits, so a field of width 480 ends at
	 * xMax 479.
	 */
	public void set(int x, int y, int width, int height) {
		xMin = x;
		xMax = x + width - 1;
		yMin = y;
		yMax = y + height - 1;
		// Rect's right and bottom are exclusive, so the drawn area is exactly width by height
		// while xMax and yMax stay inclusive.
		mBounds.set(x, y, x + width, y + height);
	}

	public void draw(Canvas canvas) {
		canvas.drawRect(mBounds, mPaint);
	}
}
