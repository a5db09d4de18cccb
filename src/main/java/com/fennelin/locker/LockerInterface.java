/*
 * Exposes methods that JavaScript in a LockerWebView can call: reading the current ad with its
 * install or download status, updating the user's balance, closing the host, starting an ad task
 * or a download, and firing log requests. Most bridge methods reach the LockerService through the
 * WebView's host BrowseActivity, and they log and give up if that activity or service is null.
 * checkApkStatus works out the status and stores it in the shared status field, which both
 * getAdHandled and onTaskStart overwrite. onTaskStart then branches on that status: it installs a
 * finished APK, starts a download after a click-log request, or launches an installed app and
 * reports it.
 */
package com.fennelin.locker;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.data.User;
import com.fennelin.locker.download.DownloadManager;
import com.fennelin.locker.download.WebDownloadListener;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.tracker.AppInstallTracker;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.RewardNotifier;
import com.fennelin.locker.util.Utils;
import com.fennelin.locker.view.LockerWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LockerInterface {

	private static final String TAG = "LockerInterface";

	/**
	 * ad.step 为 2 时表示打开
	 */
	public static final int STEP_OPEN = 2;
	
	/**
	 * 未下载
	 */
	public static final String STATUS_UNDOWNLOAD = "UNDOWNLOAD";
	/** 
	 * 下载中
	 */
	public static final String STATUS_DOWNLOADING = "DOWNLOADING";
	/** 
	 * 已下载
	 */
	public static final String STATUS_DOWNLOADED = "DOWNLOADED";
	/** 
	 * 已安装
	 */
	public static final String STATUS_INSTALLED = "INSTALLED";

	/**
	 * Holds the most recently computed status and starts as not-downloaded. Bridge methods run on
	 * a WebView background thread, so this field is written from that thread.
	 */
	public String status = STATUS_UNDOWNLOAD;
	private LockerWebView webView;

	private Context context;
	
	public LockerInterface(Context context, LockerWebView webView) {
		super();
		// The application context outlives the host activity. It is what WebDownloadListener and
		// startAppAndAddPoints receive.
		this.context = context.getApplicationContext();
		this.webView = webView;
	}
	
	@JavascriptInterface
	public String getAdHandled(){
		// Prepared before the null checks, so a missing activity or service still returns the ad
		// JSON, just without a refreshed status.
		String string = webView.getAd().toJsonString();
		BrowseActivity activity = (BrowseActivity) webView.getActivity();
		if(activity == null){
			Logger.error(TAG, "Host activtiy is finish.");
		}else{
			LockerService lockerService = activity.getLockerService();
			if(lockerService == null){
				Logger.error(TAG, "LockerServer is null.");
			}else{
				DownloadManager downloadManager = lockerService.getDownloadManager();
				Ad ad = webView.getAd();
				// Writes the status into both the field and the ad, so the JSON returned to the
				// page carries it.
				status = checkApkStatus(ad, lockerService, downloadManager);
				ad.setStatus(status);
				string = ad.toJsonString();
			}
		}
		return string;
	}

	@JavascriptInterface
	public void refreshUserInfo(String left) {
		BrowseActivity activity = (BrowseActivity) webView.getActivity();
		if(activity != null){
			LockerService lockerService = activity.getLockerService();
			if(lockerService != null){
				User user = lockerService.getLoginUser();
				try {
					if (user != null) {
						// Input is trimmed before parsing. Non-numeric text throws
						// NumberFormatException, which the catch below absorbs, so nothing is
						// broadcast. The user is updated before the broadcast so receivers read
						// the new value.
						int newLeft = Integer.parseInt(left.trim());
						user.setLeft(newLeft);
						Intent i = new Intent("fennelin.action.update.local.user.money");
						Utils.sendLocalBroadcast(activity, i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}	
	}
	
	@JavascriptInterface
	public void close() {
		webView.getActivity().finish();
	}
	
	/**
	 * Bound to the looper of the thread that constructs this object. onTaskStart uses it to run
	 * startAppAndAddPoints off the bridge thread.
	 */
	private Handler handler = new Handler();

	/**
	 * 检查手机上安装包 安装状态 {STATUS_UNDOWNLOAD：未下载，STATUS_DOWNLOADING：下载中，STATUS_DOWNLOADED：已下载，STATUS_INSTALLED：已安装}
	 */
	private String checkApkStatus(Ad ad, LockerService lockerService, DownloadManager downloadManager) {
		// Checks run in the order installed, complete file, partial download, nothing. For
		// example, an app that is installed and whose APK file also remains reports INSTALLED. If
		// decoding fails, the result stays UNDOWNLOAD.
		String status = STATUS_UNDOWNLOAD;
		try {
			// The decoded URL is the key for both the local file path and the partial-download
			// lookup.
			String durl = URLDecoder.decode(ad.getDurl(), "UTF-8");
			String writeDest = downloadManager.getDownloadPath(durl);
			if (Utils.isAppInstalled(lockerService, ad.getPn())) {
				status = STATUS_INSTALLED;
			} else if (downloadManager.isFileExists(writeDest)) {
				status = STATUS_DOWNLOADED;
			} else {
				if (downloadManager.hasPartialDownload(durl)) {
					status = STATUS_DOWNLOADING;
				} else {
					status = STATUS_UNDOWNLOAD;
				}
			}
		} catch (UnsupportedEncodingException e) {
			Logger.verboseWithThrowable(TAG, e, "checkApkStatus");
		}
		return status;
	}

	@JavascriptInterface
	public void onTaskStart(String id) {
		Logger.error(TAG, "onTaskStart");
		BrowseActivity activity = (BrowseActivity)webView.getActivity();
		if(activity == null){
			Logger.error(TAG, "Host activtiy is finish.");
		}else{
			LockerService lockerService = activity.getLockerService();
			if(lockerService == null){
				Logger.error(TAG, "LockerServer is null.");
			}else{
				Ad ad = lockerService.getAd(id);
				if(ad == null){
					Logger.error(TAG, "Don't find ad with id ["+id+"]");
				}else{
					DownloadManager downloadManager = lockerService.getDownloadManager();
					// Recomputed on every call, so a page tap always acts on the current device
					// state rather than on what getAdHandled last saw.
					status = checkApkStatus(ad, lockerService, downloadManager);					
					try {
						String durl = URLDecoder.decode(ad.getDurl(), "UTF-8");
						if (STATUS_DOWNLOADED.equals(status)) {
							String writeDest = downloadManager.getDownloadPath(durl);
							// Installs the finished APK, then tracks the install by package name
							// so the ad can be credited when it completes.
							Utils.installApk(lockerService, writeDest);
							AppInstallTracker.getInstance().startTracker(ad.getPn(), ad);
						} else if (STATUS_DOWNLOADING.equals(status)) {
							//下载中
						} else if (STATUS_UNDOWNLOAD.equals(status)) {
							//未下载
							if (ad.getCget().intValue() == 1) {
								// When cget is 1, the dlog URL is fetched as JSON and its stat and
								// mpay values are passed to RewardNotifier. Otherwise sendLog
								// fires it as a plain request. Either way the download starts
								// afterwards.
								JsonObjectRequest cifRequest = new JsonObjectRequest(ad.getDlog(), null, new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(JSONObject response) {
												try {
													// This local status shadows the field and holds the
													// server's stat code, not an APK status.
													int status = response.getInt("stat");
													int mpay = response.getInt("mpay");
													RewardNotifier.notifyRewardStatus(ad, lockerService, status, mpay);
												} catch (JSONException e) {
													Logger.verboseWithThrowable(TAG, e, "Json parser error");
												}
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												Logger.verboseWithThrowable(TAG, error, "cif response error");
											}
										});
								lockerService.sendRequest(cifRequest);
							}else{
								sendLog(ad.getDlog());
							}
							// The listener is replaced before each start so progress goes to this
							// interface's WebView.
							downloadManager.setListener(new WebDownloadListener(context,webView));
							downloadManager.startDownload(ad);
							
						} else if (STATUS_INSTALLED.equals(status)) {
							//已安装
							Utils.launchApp(lockerService, ad.getPn());
							// The app is launched first in every case. With step 2 and a positive
							// po, points are awarded through the handler; otherwise the alog URL
							// is requested and its response ignored.
							if (STEP_OPEN == ad.getStep()) {
								if (ad.getPo() > 0) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Utils.startAppAndAddPoints(context, ad);
										}
									});
								}else{
									lockerService.sendRequest(new StringRequest(ad.getAlog(), new Response.Listener<String>() {
												@Override
												public void onResponse(String response) {
												}
											}, new Response.ErrorListener() {
												@Override
												public void onErrorResponse(VolleyError error) {
													Logger.verboseWithThrowable(TAG, error, "onErrorResponse");
												}
											}));
								}
							} else {
								lockerService.sendRequest(new StringRequest(ad.getAlog(), new Response.Listener<String>() {
											@Override
											public void onResponse(String response) {
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												Logger.verboseWithThrowable(TAG, error, "getAlog");
											}
										}));
							}
						}
					} catch (Exception e) {
						// Covers URL decoding and any runtime failure in the branches above. The
						// task simply does nothing further.
						Logger.verboseWithThrowable(TAG, e, "onTaskStart");
					}
					
				}
			}
		}		
	}

	@JavascriptInterface
	public void download(String id) {
		try {
			Logger.debug(TAG, "download");
			BrowseActivity activity = (BrowseActivity) webView.getActivity();
			if (activity == null) {
				Logger.error(TAG, "Host activtiy is finish.");
			} else {
				LockerService lockerService = activity.getLockerService();
				if (lockerService == null) {
					Logger.error(TAG, "LockerServer is null.");
				} else {
					Ad ad = lockerService.getAd(id);
					if (ad == null) {
						Logger.error(TAG, "Don't find ad with id [" + id + "]");
					} else {
						DownloadManager downloadManager = lockerService.getDownloadManager();
						// Unlike onTaskStart, this skips the status check and sends no click log;
						// it always starts the download.
						downloadManager.setListener(new WebDownloadListener(context,webView));
						downloadManager.startDownload(ad);
					}
				}
			}
		} catch (Exception e) {
			Logger.verboseWithThrowable(TAG, e, "download");
		}

	}
	
	@JavascriptInterface
	public void sendLog(String log) {
		BrowseActivity activity = (BrowseActivity) webView.getActivity();
		if (activity == null) {
			Logger.error(TAG, "Host activtiy is finish.");
		} else {
			LockerService lockerService = activity.getLockerService();
			if (lockerService == null) {
				Logger.error(TAG, "LockerServer is null.");
			} else {
				
				// The given string is used directly as a request URL, the response is discarded,
				// and only errors are logged.
				lockerService.sendRequest(new StringRequest(log, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.verboseWithThrowable(TAG, error, "getAlog");
					}
				}));
				
			}
		}
	}
}
