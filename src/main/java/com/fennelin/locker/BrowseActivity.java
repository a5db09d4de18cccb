/*
 * Shows a web page from the launching intent in a WebView, with back, forward, refresh/stop and
 * open-externally controls and an optional share menu. The URL is loaded only when the base
 * activity calls onServiceReady or a new intent arrives, never in onCreate. WebViewClient
 * callbacks swap the refresh and stop icons and update navigation buttons. BrowseChromeClient
 * drives the progress bar, closes the loading dialog past 30 percent, and swaps the WebView in
 * frameLayout for full-screen custom views. While customView is set, the back, forward and up
 * actions close that view instead of navigating.
 */
package com.fennelin.locker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fennelin.locker.base.BaseActionBarActivity;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.fragment.page.DialogFragmentInviteFriends;
import com.fennelin.locker.fragment.page.NetProcessDialog;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.view.LockerWebView;

/**
 * The host activity for displaying web pages.
 */
@SuppressLint("NewApi")
public class BrowseActivity extends BaseActionBarActivity {
	private LockerWebView webView;
	private ActionBar actionBar;
	private ImageView refreshButton;
	private ImageView stopRefreshButton;
	private LinearLayout backButtonContainer;
	private LinearLayout forwardButtonContainer;
	private LinearLayout refreshButtonContainer;
	private LinearLayout openButtonContainer;
	private ProgressBar loadingProgress;

	/**
	 * The share item is hidden when this flag is true or when an ad was passed.
	 */
	private boolean noShowShare;
	private String adTitle;

	/**
	 * frameLayout holds either webView or customView at one time; customViewCallback is the
	 * callback notified when the custom view is hidden.
	 */
	private FrameLayout frameLayout = null;
	private View customView = null;
	private WebChromeClient.CustomViewCallback customViewCallback = null;
	private WebChromeClient chromeClient = null;
	NetProcessDialog loadingDialog;
	MenuItem shareMenuItem;
	private String targetUrl;
	
	private Ad ad;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.verbose("BrowseActivity", "oncreate");
		setContentView(R.layout.activity_browse);
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// These extras are read here and again in onNewIntent, so share visibility follows the
		// latest intent.
		noShowShare = getIntent().getExtras().getBoolean("noShowShare");
		adTitle = getIntent().getExtras().getString("adTitle");
		ad = (Ad) getIntent().getSerializableExtra("ad");
		
		initViews();
		updateShareVisibility();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		noShowShare = intent.getExtras().getBoolean("noShowShare");
		adTitle = intent.getExtras().getString("adTitle");
		ad = (Ad) intent.getSerializableExtra("ad");
		
		// setIntent runs first because loadTargetUrl reads its URL, toolGone flag and ad from
		// getIntent().
		setIntent(intent);
		Logger.verbose("BrowseActivity", "onNewIntent = %s", intent.getStringExtra("url"));
		loadTargetUrl();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Hides and destroys the WebView; any exception is swallowed so onDestroy still
			// completes.
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webView.destroy();
		} catch (Exception e) {
		}
	}

	/**
	 * Called after each goBack, goForward and finished page so the containers' enabled state
	 * tracks the WebView history.
	 */
	private void updateNavButtons() {
		backButtonContainer.setEnabled(webView.canGoBack());
		forwardButtonContainer.setEnabled(webView.canGoForward());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		frameLayout = (FrameLayout) findViewById(R.id.framelayout);
		webView = (LockerWebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		chromeClient = new BrowseChromeClient();
		webView.setWebChromeClient(chromeClient);

		backButtonContainer = (LinearLayout) findViewById(R.id.backButtonContainer);
		backButtonContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a full-screen custom view is shown, this button closes it instead of
				// navigating.
				if (customView == null) {
					webView.goBack();
					updateNavButtons();
				} else {
					chromeClient.onHideCustomView();
				}

			}
		});

		forwardButtonContainer = (LinearLayout) findViewById(R.id.forwardButtonContainer);
		forwardButtonContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customView == null) {
					webView.goForward();
					updateNavButtons();
				} else {
					chromeClient.onHideCustomView();
				}

			}
		});

		refreshButton = (ImageView) findViewById(R.id.refreshButton);
		stopRefreshButton = (ImageView) findViewById(R.id.stopRefreshButton);
		refreshButtonContainer = (LinearLayout) findViewById(R.id.refreshButtonContainer);
		refreshButtonContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stop icon is visible only between onPageStarted and onPageFinished, so one
				// button stops a running load or reloads a finished page.
				if (stopRefreshButton.getVisibility() == View.VISIBLE) {
					webView.stopLoading();
				} else {
					webView.reload();
				}
			}
		});

		openButtonContainer = (LinearLayout) findViewById(R.id.openButtonContainer);
		openButtonContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Hands the current URL to another app; if that fails the exception is
					// swallowed, and the activity finishes in both cases.
					Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(webView.getUrl()));
					startActivity(viewIntent);
				} catch (Exception e) {
				}
				finish();
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				refreshButton.setVisibility(View.VISIBLE);
				stopRefreshButton.setVisibility(View.GONE);
				updateNavButtons();
				dismissProgress();
				updateShareVisibility();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				refreshButton.setVisibility(View.GONE);
				stopRefreshButton.setVisibility(View.VISIBLE);
			}
		});

		updateNavButtons();
	}

	private void loadTargetUrl() {
		boolean toolGone = getIntent().getBooleanExtra("toolGone", false);
		if (toolGone) {
			findViewById(R.id.toolBar).setVisibility(View.GONE);
		}
		// Any earlier loading dialog is closed before a new one is shown, and the current load is
		// stopped before the new URL starts.
		dismissProgress();
		showLoading(R.string.loading);
		webView.stopLoading();
		targetUrl = getIntent().getStringExtra("url");
		if(!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")){
			targetUrl="http://"+targetUrl;
		}
		// This local ad is read from the same extra as the field and is passed to the WebView only
		// when present.
		Ad ad = (Ad) getIntent().getSerializableExtra("ad");
		if(ad != null){
			webView.setAd(ad);
		}
		Logger.verbose("BrowseActivity", "targetUrl = %s", targetUrl);
		webView.loadUrl(targetUrl);
	}

	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause and onResume exist only from API 11, hence the version check.
		if (Utils.isHoneycombOrLater()) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Utils.isHoneycombOrLater()) {
			webView.onResume();
		}
	}

	@Override
	protected void onServiceReady() {
		// The first page load waits for this callback from the base activity.
		loadTargetUrl();
	}

	@Override
	protected void onServiceLost() {
	}
	
	public LockerService getLockerService() {
		return lockerService;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The share item opens the invite dialog with the loaded URL and ad title; every other
		// item, including up, goes through handleBack, and all are reported as handled.
		if (R.id.content_share == item.getItemId()) {
			new DialogFragmentInviteFriends(
					lockerService, targetUrl, adTitle)
					.show(getSupportFragmentManager(), "BrowseActivity");
		} else {
			handleBack();
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		handleBack();
	}
	
	private void handleBack() {
		// Back finishes the activity instead of walking WebView history; only a shown custom view
		// is closed first.
		if (customView == null) {
			finish();
		} else {
			chromeClient.onHideCustomView();
		}
	}

	public void showLoading(final int messageId) {
		// The dialog is built once and reused; if it is already showing, its message is left
		// unchanged.
		if (loadingDialog == null) {
			loadingDialog = new NetProcessDialog(this, R.style.AlertDialog_transparent);
		}

		if (!loadingDialog.isShowing()) {
			loadingDialog.setMessage(messageId);
			loadingDialog.show();
		}
	}

	public void dismissProgress() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share, menu);
		shareMenuItem = menu.findItem(R.id.content_share);
		updateShareVisibility();
		return true;
	}

	private void updateShareVisibility() {
		// onCreate calls this before the menu exists, so the null check makes that call a no-op
		// until onCreateOptionsMenu runs.
		if (shareMenuItem != null) {
			if (noShowShare || ad != null) {
				shareMenuItem.setVisible(false);
			} else {
				shareMenuItem.setVisible(true);
			}
		}
	}

	public class BrowseChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar shows below 100 and hides at exactly 100; for example 45 shows the bar at 45
			// and, being above 30, also closes the loading dialog.
			if (newProgress < 100
					&& loadingProgress.getVisibility() == ProgressBar.GONE) {
				loadingProgress.setVisibility(ProgressBar.VISIBLE);
			}
			if (newProgress > 30) {
				dismissProgress();
			}

			loadingProgress.setProgress(newProgress);
			if (newProgress == 100) {
				loadingProgress.setVisibility(ProgressBar.GONE);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one custom view at a time: a second request is refused by calling its callback
			// at once.
			if (customView != null) {
				callback.onCustomViewHidden();
			} else {
				// The WebView leaves frameLayout and the custom view takes its place;
				// onHideCustomView reverses this and then notifies the saved callback.
				frameLayout.removeView(webView);
				frameLayout.addView(view);
				customView = view;
				customViewCallback = callback;
			}
		}

		@Override
		public void onHideCustomView() {
			if (customView != null) {
				frameLayout.removeView(customView);
				customView = null;
				frameLayout.addView(webView);
				customViewCallback.onCustomViewHidden();
			}
		}
	}

}
