/*
 * Draws one circle per page in a centered row, filled for the current page and outlined for the
 * others, and sizes itself to fit that row.
 */
package com.fennelin.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码圆点：每页一个空心圆，当前页为实心圆。
 */
public class CircleFlowIndicator extends View {
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int pageCount;
	private int currentPage;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in pixels; at density 2 the radius is 8 px.
		radius = 4 * getResources().getDisplayMetrics().density;
		activePaint.setColor(Color.WHITE);
		inactivePaint.setColor(Color.WHITE);
		inactivePaint.setStyle(Paint.Style.STROKE);
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		// The width depends on the page count, so a new layout is needed, not only a redraw.
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes a slot three radii wide, so 5 pages at radius 8 need 120 px plus padding.
		// The height adds 2 px to the diameter.
		int width = (int) (pageCount * radius * 3 + getPaddingLeft() + getPaddingRight());
		int height = (int) (radius * 2 + 2 + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Center of the first dot: the row is centered in the view, then half a slot (1.5 radii)
		// is added. A current page out of range leaves every dot outlined.
		float left = (getWidth() - pageCount * radius * 3) / 2 + radius * 1.5f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < pageCount; i++) {
			canvas.drawCircle(left + i * radius * 3, cy, radius, i == currentPage ? activePaint : inactivePaint);
		}
	}
}
