/*
 * A ViewPager that notices a leftward drag on its last page and calls a listener once per gesture,
 * when the drag is longer than a third of the pager width. The move that crosses the threshold is
 * consumed; every other event goes to the normal ViewPager handling.
 */
package com.fennelin.locker.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExtViewPager extends ViewPager {

	private int lastPageIndex;
	private float downX;
	private float downY;
	private int swipeThreshold;
	private boolean swiped;

	private OnSwipeListener swipeListener;

	public ExtViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// lastPageIndex is set in setAdapter, so pages added later are not counted.
		if (getCurrentItem() == lastPageIndex) {
			int action = ev.getAction();
			float x = ev.getX();
			float y = ev.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				// Measured now, as the pager may have had no width when the adapter was set.
				swipeThreshold = getWidth() / 3;
				swiped = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float distanceX = downX - x;
				// Example: width 900 gives a threshold of 300; a down at x=800 and a move to x=450
				// give 350, so the listener fires once and swiped blocks repeats until the next
				// down.
				if (distanceX > swipeThreshold && !swiped) {
					if (swipeListener != null) {
						swipeListener.onSwipe();
					}
					swiped = true;
					return true;
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			// An empty adapter gives -1, which no current item matches, so swipe detection stays
			// off.
			lastPageIndex = adapter.getCount() - 1;
			swipeThreshold = getWidth() / 3;
		}
	}

	public void setSwipeListener(OnSwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}



	public interface OnSwipeListener {
		public void onSwipe();
	}
}
