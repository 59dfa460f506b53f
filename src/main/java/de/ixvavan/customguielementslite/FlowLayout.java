/*
 * Arranges child views in rows. onMeasure measures each child within the content width, then runs
 * placeChildren as a dry pass to get the total height. onLayout runs the same pass again with
 * place set, this time positioning the children. Both passes walk the children in order with the
 * same wrap rule, so the layout always matches the measured height. Every child must carry
 * FlowLayout.LayoutParams, whose spacings are added after it.
 */
package de.ixvavan.customguielementslite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Each child keeps the size it measures itself; its LayoutParams only give the spacing after it.
 */
public class FlowLayout extends ViewGroup {

	/**
	 * Size is always WRAP_CONTENT; only the two spacings differ per child.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public final int horizontalSpacing;
		public final int verticalSpacing;

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// AT_MOST caps a child at the content width, and the height is left unbounded.
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = placeChildren(width, false) + getPaddingTop() + getPaddingBottom();
		// The width is the spec's size whatever its mode, while the height may be cut or stretched
		// by the parent's spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/**
	 * Walks the measured children row by row within width, laying them out when place is true.
	 * Returns the height of all rows.
	 */
	private int placeChildren(int width, boolean place) {
		int xPos = 0;
		int yPos = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// The xPos check keeps at least one child in every row, even one wider than the row.
			// With width 100 and 40-wide children spaced 10, the second starts at 50 and ends at
			// 90, so it fits. The third would end at 140, so it wraps to yPos 50.
			if (xPos > 0 && xPos + childWidth > width) {
				xPos = 0;
				yPos += lineHeight;
				lineHeight = 0;
			}
			if (place) {
				int left = getPaddingLeft() + xPos;
				int top = getPaddingTop() + yPos;
				child.layout(left, top, left + childWidth, top + childHeight);
			}
			// A row's height includes its tallest child's vertical spacing, so the last row's
			// spacing is also counted in the returned height.
			lineHeight = Math.max(lineHeight, childHeight + params.verticalSpacing);
			xPos += childWidth + params.horizontalSpacing;
		}
		return yPos + lineHeight;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(0, 0);
	}
}
