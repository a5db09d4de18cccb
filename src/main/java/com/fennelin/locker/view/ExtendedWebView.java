/*
 * A WebView that tells whether its content can still scroll vertically in a given direction.
 */
package com.fennelin.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canScrollInDirection(int direction) {
		int currentPosition = computeVerticalScrollOffset();
		int maxPosition = computeVerticalScrollRange()
				- computeVerticalScrollExtent();

		// 无滚动条
		if (maxPosition == 0) {
			return false;
		}

		// A negative direction means upward; the bottom test uses maxPosition - 1, so a page
		// within one pixel of its end counts as fully scrolled.
		return direction < 0 ? currentPosition > 0
				: currentPosition < maxPosition - 1;
	}

}
