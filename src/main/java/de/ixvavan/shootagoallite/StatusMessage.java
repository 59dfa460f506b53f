/*
 * Draws the score as "needed/points" in the top-left corner. update rebuilds the text each frame
 * in a reused StringBuilder, and draw paints whatever was built last.
 */
package de.ixvavan.shootagoallite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import de.ixvavan.drillclocklite.R;

import java.util.Formatter;

public class StatusMessage {
	
	private StringBuilder mStatusMsg = new StringBuilder();
	private Formatter mFormatter = new Formatter(mStatusMsg);

	private String numberOfNeededGoals = "";
	private int messageTextSize = 10;
	private Paint mPaint;
	private SharedPreferences mPrefs;
	private Context mContext;
	
	public StatusMessage(Context context, int color) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String sizeString = mContext.getString(R.string.shoot_a_ball_status_message_size);
		messageTextSize = Integer.parseInt(sizeString);
		mPaint = new Paint();
		mPaint.setTypeface(Typeface.MONOSPACE);
		mPaint.setTextSize(messageTextSize);
		mPaint.setColor(color);
		// The target is the stored count plus one, matching Ball's goalCount, e.g. a stored 2
		// shows as "3".
		numberOfNeededGoals = Integer.toString(mPrefs.getInt("SET_GOAL_COUNT", 1)+1);
	}
	
	public void update(int points) {
		mStatusMsg.delete(0, mStatusMsg.length());
		// Example: a target of 3 and 1 point give "3/1". The joined text is passed as the format
		// string.
		mFormatter.format(numberOfNeededGoals + "/" + points);
	}
	
	public void draw(Canvas canvas) {
		// The baseline sits 30 px below the text size, so the text clears the goal drawn between y
		// 10 and 20.
		canvas.drawText(mStatusMsg.toString(), 10, messageTextSize+30, mPaint);
	}
	
}
