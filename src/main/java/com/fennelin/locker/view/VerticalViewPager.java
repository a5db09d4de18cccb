/*
 * Stacks pages top to bottom, each as tall as the view, and moves between them by changing the
 * vertical scroll offset. setAdapter registers a data observer and calls populate, which has the
 * adapter create the current page and one page above and below it and destroys the rest. onLayout
 * then places each page at its index times the height. Dragging moves the offset, and lifting the
 * finger picks a target page that setCurrentItem clamps and scrolls to; the Scroller animates it
 * and computeScroll ends it. The listener hears about page selection, scroll offsets and state
 * changes.
 */
package com.fennelin.locker.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 上下翻页的 ViewPager：页面由 PagerAdapterBase 提供，当前页与其上下各一页保留在布局中。
 * 拖动超过页高的三分之一或快速滑动时翻到相邻页。
 */
public class VerticalViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	/**
	 * Pairs an adapter object with the page index it was created for.
	 */
	private static class ItemInfo {
		Object object;
		int position;
	}

	/**
	 * Only the pages inside the window kept by populate, at most three.
	 */
	private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private PagerAdapterBase adapter;
	private OnPageChangeListener listener;
	private int currentItem;
	private int scrollState = SCROLL_STATE_IDLE;
	private VelocityTracker velocityTracker;
	private float lastY;
	private float downY;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// A fling must be four times the system minimum velocity to turn a page.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setAdapter(PagerAdapterBase newAdapter) {
		// Old pages are destroyed through the old adapter before the switch, so it can release
		// them.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
			for (ItemInfo info : items) {
				adapter.destroyItem(this, info.position, info.object);
			}
			items.clear();
		}
		adapter = newAdapter;
		// A new adapter always starts on the first page with no scroll offset.
		currentItem = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			populate();
		}
	}

	public PagerAdapterBase getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// Clamped to the valid range: with 5 pages, 7 becomes 4 and -1 becomes 0.
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		boolean changed = item != currentItem;
		currentItem = item;
		// Pages are created before scrolling so the target page exists when it comes into view.
		populate();
		int targetY = item * getHeight();
		// Animates over 300 ms from the present offset; with no height yet it jumps instead.
		if (smoothScroll && getHeight() > 0) {
			setScrollState(SCROLL_STATE_SETTLING);
			scroller.startScroll(0, getScrollY(), 0, targetY - getScrollY(), 300);
			invalidate();
		} else {
			scroller.abortAnimation();
			scrollTo(0, targetY);
		}
		if (changed && listener != null) {
			listener.onPageSelected(item);
		}
		// A smooth scroll stays SETTLING until computeScroll sees the animation end.
		if (!smoothScroll) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private void setScrollState(int state) {
		// The listener hears only real state changes.
		if (scrollState != state) {
			scrollState = state;
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * 保留当前页与相邻页，移除其余页面。
	 */
	private void populate() {
		// Needs a non-null adapter; the callers check for one or run only while one is registered.
		// With 0 pages, last is -1, so every kept page is destroyed and none is created.
		int count = adapter.getCount();
		int first = Math.max(0, currentItem - 1);
		int last = Math.min(count - 1, currentItem + 1);
		for (Iterator<ItemInfo> iterator = items.iterator(); iterator.hasNext();) {
			ItemInfo info = iterator.next();
			if (info.position < first || info.position > last) {
				adapter.destroyItem(this, info.position, info.object);
				iterator.remove();
			}
		}
		for (int position = first; position <= last; position++) {
			if (findItem(position) == null) {
				ItemInfo info = new ItemInfo();
				info.position = position;
				info.object = adapter.instantiateItem(this, position);
				items.add(info);
			}
		}
		if (count > 0) {
			ItemInfo current = findItem(currentItem);
			adapter.setPrimaryItem(this, currentItem, current != null ? current.object : null);
		}
		// finishUpdate closes each batch, even when there are no pages.
		adapter.finishUpdate(this);
		requestLayout();
	}

	private ItemInfo findItem(int position) {
		for (ItemInfo info : items) {
			if (info.position == position) {
				return info;
			}
		}
		return null;
	}

	private void dataSetChanged() {
		for (Iterator<ItemInfo> iterator = items.iterator(); iterator.hasNext();) {
			ItemInfo info = iterator.next();
			int newPosition = adapter.getItemPosition(info.object);
			// -2 from the adapter drops the page; other negative values keep its old index.
			if (newPosition == -2) {
				adapter.destroyItem(this, info.position, info.object);
				iterator.remove();
			} else if (newPosition >= 0) {
				info.position = newPosition;
			}
		}
		// With no pages left, nothing is repositioned.
		if (adapter.getCount() > 0) {
			currentItem = Math.min(currentItem, adapter.getCount() - 1);
			populate();
			// The index is clamped and the offset jumps without animation: on page 4 with 3 pages
			// left, the view moves to page 2.
			scrollTo(0, currentItem * getHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every child fills the pager exactly, so each page is one view-height tall.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			for (ItemInfo info : items) {
				// A child that matches no kept page keeps its earlier position.
				if (adapter.isViewFromObject(child, info.object)) {
					int top = info.position * height;
					child.layout(0, top, r - l, top + height);
				}
			}
		}
		// Outside an animation the offset snaps to the current page, which keeps it aligned after
		// a size change.
		if (scroller.isFinished()) {
			scrollTo(0, currentItem * height);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Asks for another frame until the scroller finishes.
			postInvalidate();
		} else if (scrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = lastY = ev.getY();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop) {
			dragging = true;
		}
		// Taps stay with the children; the pager takes the event stream only after the finger
		// moves more than touchSlop vertically.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			// With no pages, touches are not consumed.
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		int height = getHeight();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				setScrollState(SCROLL_STATE_DRAGGING);
				int maxY = (adapter.getCount() - 1) * height;
				// Moving the finger up raises the offset, clamped between the first and last page:
				// height 800 and 3 pages give a range of 0 to 1600.
				int y = (int) Math.max(0, Math.min(maxY, getScrollY() + lastY - ev.getY()));
				scrollTo(0, y);
				if (listener != null && height > 0) {
					// Offset 1000 at height 800 reports page 1, fraction 0.25 and 200 px.
					listener.onPageScrolled(y / height, (y % height) / (float) height, y % height);
				}
			}
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			// Positive when the finger moved up, which turns to the next page; a negative velocity
			// also means upward.
			float moved = downY - ev.getY();
			int target = currentItem;
			// The threshold uses integer division, so height 800 needs 266 px. A target past
			// either end is clamped by setCurrentItem, and without a drag the page settles back.
			if (dragging && (moved > height / 3 || velocity < -minFlingVelocity)) {
				target = currentItem + 1;
			} else if (dragging && (moved < -height / 3 || velocity > minFlingVelocity)) {
				target = currentItem - 1;
			}
			dragging = false;
			velocityTracker.recycle();
			// The tracker is recycled and a new one is obtained on the next gesture.
			velocityTracker = null;
			setCurrentItem(target, true);
			break;
		default:
			break;
		}
		return true;
	}
}
