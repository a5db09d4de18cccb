/*
 * A WebView for locker pages with JavaScript, zoom and a 5 MB app cache enabled, which exposes a
 * LockerInterface to page scripts under the name "eslc". It holds its Activity weakly, runs
 * injected scripts through its own Handler, and carries the Ad it is showing.
 */
package com.fennelin.locker.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fennelin.locker.LockerInterface;
import com.fennelin.locker.data.Ad;

import java.lang.ref.WeakReference;

@SuppressLint({ "SetJavaScriptEnabled", "ViewConstructor" })
public class LockerWebView extends WebView {
	private Ad ad;
	private WeakReference<Activity> activityRef;

	private Handler handler = new Handler();

	@SuppressWarnings("deprecation")
	public LockerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Context must be an Activity or the cast throws; the weak reference lets the Activity
		// be collected while this view still exists.
		activityRef = new WeakReference<Activity>(((Activity) context));

		this.setFocusable(true);
		this.setClickable(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 不占用界面空间
		String webCachePath = context.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setNeedInitialFocus(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(webCachePath);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 5); // 5M Cache

		setWebChromeClient(new WebChromeClient());
		// getActivity already works here because activityRef was set at the start of the
		// constructor.
		addJavascriptInterface(new LockerInterface(getActivity(), this),
				"eslc");
	}

	// Passes null attrs to the main constructor, so the same settings apply.
	public LockerWebView(Context context) {
		this(context, null);
	}

	public Activity getActivity() {
		return activityRef.get();
	}

	public void executeScript(final String script) {
		if (script == null) {
			return;
		}
		// Posting to the Handler created in the constructor runs loadUrl on that thread; a null
		// script is ignored.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadUrl("javascript:" + script);
			}
		});
	}

	// Returns the view's own Handler, so callers get one even before the view is attached to a
	// window.
	@Override
	public Handler getHandler() {
		return handler;
	}

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	public Ad getAd() {
		return ad;
	}

	@Override
	public void destroy() {
		super.destroy();
	}

}
