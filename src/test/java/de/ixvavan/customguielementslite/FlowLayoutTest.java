/*
 * Checks FlowLayout's wrapping with three 40-pixel children, each spaced 10, in a row 100 wide.
 */
package de.ixvavan.customguielementslite;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	@Test
	public void childrenThatDoNotFitWrapToTheNextRow() {
		FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < 3; i++) {
			TextView child = new TextView(RuntimeEnvironment.getApplication());
			child.setText("1");
			child.setMinimumWidth(40);
			child.setHeight(40);
			child.setLayoutParams(new FlowLayout.LayoutParams(10, 10));
			layout.addView(child);
		}
		layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// There are two rows of 40 plus 10 spacing each; the last row's spacing is counted too,
		// giving 100.
		assertEquals(100, layout.getMeasuredHeight());
		layout.layout(0, 0, 100, layout.getMeasuredHeight());
		// The third child would end at 140, past 100, so it starts the second row at 50.
		int[][] expected = {{0, 0}, {50, 0}, {0, 50}};
		for (int i = 0; i < 3; i++) {
			View child = layout.getChildAt(i);
			assertEquals(expected[i][0], child.getLeft());
			assertEquals(expected[i][1], child.getTop());
			assertEquals(40, child.getWidth());
			assertEquals(40, child.getHeight());
		}
	}
}
