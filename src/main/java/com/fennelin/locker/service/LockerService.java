/*
 * A long-running foreground service that logs the user in automatically, opens a full-screen
 * locker activity with ads each time the screen turns off, and holds the login, ad and reward
 * state that activities reach through the binder. onCreate posts the foreground notification,
 * builds the image cache and request queue, measures the ad area, registers the package, time and
 * local money receivers, and starts auto login. A successful login registers the screen and phone
 * receivers, creates the ad manager and sets a daily alarm. Every network call goes through
 * sendRequest, which rebuilds the queue and cache when the queue is not running. Delayed work runs
 * on one handler: message 256 uploads stats, 512 refreshes the ad schedule and 768 releases the
 * wake lock.
 */
package com.fennelin.locker.service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.FennelinImageCache;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fennelin.locker.HomeActivity;
import com.fennelin.locker.LockerActivity;
import com.fennelin.locker.LoginActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.AdManager;
import com.fennelin.locker.ad2.SettingsStore;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.ad2.TaskRequestSender;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.data.ResponseLogin;
import com.fennelin.locker.data.ResponseResult;
import com.fennelin.locker.data.ResponseRrightRewardConfig;
import com.fennelin.locker.data.User;
import com.fennelin.locker.download.DownloadManager;
import com.fennelin.locker.tracker.AppInstallTracker;
import com.fennelin.locker.util.AppScanner;
import com.fennelin.locker.util.DateUtils;
import com.fennelin.locker.util.HostInfo;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.RewardNotifier;
import com.fennelin.locker.util.ToastUtils;
import com.fennelin.locker.util.Utils;
import com.fennelin.locker.recevier.SubmitTaskReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LockerService extends Service {

	private static String TAG = LockerService.class.getSimpleName();

	private LockerBinder binder;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	private PowerManager.WakeLock wakeLock;
	FennelinImageCache imageCache;
	RequestQueue requestQueue;
	/**
	 * True from the moment initImageCache creates a queue until something stops it; sendRequest
	 * enqueues only while it is true.
	 */
	private boolean requestQueueRunning;
	private ImageLoader imageLoader;
	/**
	 * Last successful login response, null before login and after logout; getLoginUser and
	 * updateUser work through it.
	 */
	private ResponseLogin loginResponse;
	private String userId;
	private String tokenId;
	/**
	 * Auto-login token, read from SettingsStore on the first autoLogin call that finds it null.
	 */
	private String autoCode;
	private int adWidth;
	private int adHeight;
	/**
	 * States used here: -1 not logged in or unable to try, 0 request queued, 1 server or network
	 * failure, 2 logged in; autoLogin and its listeners broadcast each change.
	 */
	private int loginState = -1;
	/**
	 * Counter for PendingIntent request codes and notification ids; each pre-increment gives a
	 * fresh value, so onCreate uses 11 and reward notifications then get 12, 13 and so on, apart
	 * from the foreground id 1.
	 */
	private int notificationId = 10;
	/* 广告管理器 */
	private AdManager adManager;
	/**
	 * Covers only the screen and phone receivers and the disabled keyguard, so registering and
	 * unregistering that group can be called repeatedly.
	 */
	private boolean receiversRegistered;
	// 奖励设置
	private long rewardIntervalMs;
	/**
	 * Zero in this field or in rewardIntervalMs means the value is not known yet;
	 * updateRewardState then reloads both from prefs and, if still zero, fetches the config.
	 */
	private int rewardCoin;
	/* 下载管理 */
	private DownloadManager downloadManager;
	/* 任务管理 */
	private TaskRequestSender taskManager;
	/* 本地配置数据 */
	private SettingsStore userPrefs;
	/* 是否开启锁屏 */
	private boolean lockScreenEnabled;
	/* 是否开启通知栏通知 */
	private boolean notificationEnabled;
	/* 是否在通话中 */
	private boolean isCalling;
	/**
	 * Created as a field, so it runs on the thread that builds the service; all delayed uploads,
	 * ad resets, wake-lock releases and money refresh tasks are queued here and dropped together
	 * in onDestroy.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (256 == msg.what) { // 上传统计结果
				StatManager.getInstance().uploadStats(LockerService.this);
			} else if (512 == msg.what) { // 重置广告索引
				resetAdSchedule();
			} else if (768 == msg.what) {
				releaseWakeLock(); // 释放唤醒锁
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When a queue still exists but is flagged as stopped, it is discarded and initImageCache
		// builds a new cache and queue.
		if (requestQueue != null && !requestQueueRunning) {
			requestQueue.stop();
			requestQueueRunning = false;
			requestQueue = null;
			initImageCache();
		}
		if (intent != null) {
			int type = intent.getIntExtra("start_action", 0);
			// Only a start carrying action 256 during the 23:00 hour runs the nightly work; other
			// starts just keep the service alive.
			if (type == 256 && DateUtils.getHourOfDay() == 23) {
				// Pending upload and reset messages are removed first, so a second such start in
				// the same hour does not queue them twice.
				handler.removeMessages(256);
				handler.removeMessages(512);
				// The wake lock outlasts the upload at one minute and the ad reset at twenty
				// minutes; the Runnable posted below releases it at thirty.
				acquireWakeLock(); // 保持CPU唤醒30分钟
				StatManager.getInstance().loadSubmitState(this);
				// 发消息上传统计结果
				handler.sendEmptyMessageDelayed(256, 60 * 1000); // 一分钟
				// 发消息重置广告索引
				handler.sendEmptyMessageDelayed(512, 20 * 60 * 1000); // 20分钟
				// 释放唤醒锁
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						releaseWakeLock();
					}
				}, 30 * 60 * 1000); // 30分钟
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, in which case
		// onStartCommand may receive a null intent, handled by the check above.
		return START_STICKY;
	}

	/**
	 * 获得唤醒锁
	 */
	private void acquireWakeLock() {
		// The lock is created once and reused; acquire is skipped while it is held, so the count
		// never passes one and a single release frees it.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/**
	 * 释放唤醒锁
	 */
	private void releaseWakeLock() {
		// The field is cleared after release so the next acquire builds a new lock; the 30-minute
		// Runnable and message 768 may both call this, and the later call does nothing.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		Utils.noOp();
		// 使该Service成为foreground状态
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendIntent = PendingIntent.getActivity(this, ++notificationId, intent, 0);
		notification = Utils.setLatestEventInfo(notification, this, getString(R.string.app_name), getString(R.string.notificatiojn_message), pendIntent);
		// The foreground notification uses id 1, apart from the notificationId counter used for
		// reward notifications.
		startForeground(1, notification);

		Logger.debug(TAG, "onCreate");
		binder = new LockerBinder();
		// initImageCache also creates the request queue, so it must run before autoLogin sends its
		// request.
		initImageCache();
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// This KeyguardLock is disabled and re-enabled together with the screen receivers.
		keyguardLock = keyguardManager.newKeyguardLock(getClass().getName());
		// The ad size must be known before any AdManager.getInstance call, which receives adWidth
		// and adHeight.
		computeAdSize();
		downloadManager = DownloadManager.getInstance(this);
		registerReceivers();
		userPrefs = SettingsStore.getInstance(this);
		taskManager = TaskRequestSender.getInstance(this);
		// Both switches are read before autoLogin because onLoginSuccess checks lockScreenEnabled
		// to decide whether to register the screen receivers.
		lockScreenEnabled = (userPrefs.getLockerSetting() == 1);
		notificationEnabled = (userPrefs.getNotifySetting() == 1);
		StatManager.getInstance().submitNewUser(this);
		autoLogin();
	}

	/**
	 * 注册定时上传统计数据广播
	 */
	private void registerAlarm() {
		Logger.debug(TAG, "registerAlarm");
		// Sets a repeating RTC_WAKEUP alarm for today at 23:45 plus a random 0 to 9 minutes, then
		// once a day; nextInt returning 7, for example, gives 23:52. The same request code and
		// intent with FLAG_UPDATE_CURRENT make each call replace the earlier alarm.
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, SubmitTaskReceiver.class);
		PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);// 每日23点45分之后
		calendar.set(Calendar.MINUTE, new Random().nextInt(10) + 45);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// If the computed time has already passed today, the alarm manager delivers the first
		// broadcast at once.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent);
	}

	/**
	 * 初始化图片缓存
	 */
	private void initImageCache() {
		// A cache made before is closed as this one replaces it.
		if (imageCache != null) {
			imageCache.closeDiskCache();
		}
		FennelinImageCache.ImageCacheParams params = new FennelinImageCache.ImageCacheParams(this, "locker");
		params.setMemCacheSizePercent(this, 0.25f);
		imageCache = new FennelinImageCache(params);
		// Building the queue here ties its lifetime to the cache: every rebuild of one rebuilds
		// the other.
		requestQueue = Volley.newRequestQueue(this);
		requestQueueRunning = true;
		// The loader is made again on the new queue and cache.
		imageLoader = null;
	}

	/******************************* LOCKER ADS CONTROL ***********************************/
	/**
	 * 获取广告列表
	 */
	public ArrayList<Ad> getAds() {
		// These ad accessors return null, 0 or nothing until AdManager exists, which happens only
		// after login with the locker on or after setLockScreenEnabled(1).
		return adManager != null ? adManager.getAds() : null;
	}

	/**
	 * 将已经显示了的广告放回到队列中
	 */
	public void recycleAds() {
		if (adManager != null) {
			adManager.resetAdStats();
		}
	}

	/**
	 * 根据广告ID获取对应广告
	 * 
	 * @param adId
	 */
	public Ad getAd(String adId) {
		return adManager != null ? adManager.findAdById(adId) : null;
	}

	/******************************* LOCKER HTTP REQUEST***********************************/
	/**
	 * 发网络请求
	 * 
	 * @param request
	 */
	public <T> boolean sendRequest(Request<T> request, boolean showNetError) {
		// Returns true only when the request was enqueued. Offline, nothing is queued and a toast
		// shows only if showNetError is set. Online with no running queue, this request is
		// dropped, an error toast always shows and the queue and cache are rebuilt, so the caller
		// has to send again.
		boolean sent = false;
		if (HostInfo.isOnline(this)) {
			if (requestQueue != null && requestQueueRunning) {
				requestQueue.add(request);
				sent = true;
			} else {
				ToastUtils.showToast(this, R.string.error_try_agin_later);
				if (requestQueue != null) {
					requestQueue.stop();
					requestQueueRunning = false;
					requestQueue = null;
				}
				initImageCache();
			}
		} else {
			if (showNetError) {
				ToastUtils.showToast(this, R.string.network_unavailabl);
			}
		}
		return sent;
	}

	/**
	 * 发网络请求
	 * 
	 * @param request
	 */
	public <T> boolean sendRequest(final Request<T> request) {
		// Same as the two-argument form with the offline toast always shown.
		return sendRequest(request, true);
	}

	/**
	 * 加载更多广告
	 */
	public void loadMoreAds() {
		if (adManager != null) {
			adManager.loadMore();
		}
	}

	public void markAdShown(Ad ad) {
		if (adManager != null) {
			adManager.markAdShown(ad);
		}
	}

	/**
	 * 获取当前奖励
	 */
	public int getRewardAmount() {
		// Recomputed on each call, so the amount follows the current time and whether a swipe
		// request is in flight.
		updateRewardState();
		return rewardAmount;
	}

	/**
	 * Coins a right swipe would earn now, or 0; written only by updateRewardState and read by
	 * swipeRightReward as its gate.
	 */
	private int rewardAmount;

	/**
	 * 重置广告列表
	 */
	private void resetAdSchedule() {
		if (adManager != null) {
			adManager.refreshAds();
		}
	}

	public int getAdCount() {
		return adManager != null ? adManager.getAdCount() : 0;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}

	/******************************* LOCKER USER CONTROL ***********************************/

	/**
	 * 登陆成功回调
	 * 
	 * @param data
	 */
	public void onLoginSuccess(ResponseLogin data) {
		// Sets state 2 without broadcasting; the autoLogin listener broadcasts after this returns.
		loginState = 2;
		this.loginResponse = data;
		User user = data.getUser();
		String account = null;
		if (user != null) {
			this.userId = user.getUserId();
			account = user.getAccount();
			// The daily alarm is set only when the response carries a user.
			registerAlarm();
		}
		this.tokenId = data.getTokenId();
		// The check reads the userId field, which keeps any earlier value when this response has
		// no user.
		if (this.userId != null && lockScreenEnabled) {
			registerScreenReceivers();
			if (adManager == null) {
				adManager = AdManager.getInstance(this, adWidth, adHeight);
			}
		}
		if (account != null) {
			userPrefs.setUserAccount(account);
		}

		// Saving the auto code lets the next service start log in through autoLogin.
		if (loginResponse.getAutoCode() != null) {
			userPrefs.setLoginToken(loginResponse.getAutoCode());
		}
		// Reward settings are fetched again on every successful login.
		fetchRewardConfig();
	}

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 */
	public void updateUser(final User user) {
		// Only replaces the user inside an existing login response; before login the call has no
		// effect.
		if (user != null && loginResponse != null) {
			loginResponse.setUser(user);
		}
	}

	/**
	 * 用户注销
	 */
	public void logout() {
		// Clears the session and the stored token; the screen receivers stay registered, but they
		// return early while userId is null.
		loginState = -1;
		this.loginResponse = null;
		this.userId = null;
		this.tokenId = null;
		userPrefs.setLoginToken(null);
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.putExtra("initPage", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public ResponseLogin getLoginResponse() {
		return loginResponse;
	}

	public String getLoginUserId() {
		return userId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public User getLoginUser() {
		return loginResponse != null && loginResponse.getUser() != null ? loginResponse.getUser() : null;
	}

	public int getLoginState() {
		return loginState;
	}

	/**
	 * 设置是否开启锁屏
	 * 
	 * @param lock
	 */
	public void setLockScreenEnabled(int lock) {
		// Any value other than 1 turns the locker off, unregistering the screen and phone
		// receivers and re-enabling the keyguard; the raw value is stored either way. Turning it
		// on does not need a login, but screenReceiver ignores events until userId is set.
		if (lock == 1) {
			lockScreenEnabled = true;
			if (!receiversRegistered) {
				registerScreenReceivers();
			}
			if (adManager == null) {
				adManager = AdManager.getInstance(this, adWidth, adHeight);
			}
		} else {
			lockScreenEnabled = false;
			unregisterScreenReceivers();
		}
		userPrefs.setLockerSetting(lock);
	}

	/**
	 * 设置是否开启通知栏通知
	 * 
	 * @param lock
	 */
	public void setNotificationEnabled(int lock) {
		// Affects only reward notifications from showRewardNotification; the foreground
		// notification stays.
		if (lock == 1) {
			notificationEnabled = true;
		} else {
			notificationEnabled = false;
		}
		userPrefs.setNotifySetting(lock);
	}

	/**
	 * 设置是否开启智能模式
	 * 
	 * @param lock
	 */
	public void setSmartModeEnabled(int lock) {
		// Only stored; nothing in this class reads the smart mode setting.
		userPrefs.setSmartModeSetting(lock);
	}

	/******************************* LOCKER QUERY TASK ***********************************/
	public void reportEvent(TaskRequestSender.TaskType taskType) {
		if (taskManager != null) {
			taskManager.triggerTask(taskType);
		}
	}

	/******************************* LOCKER IMAGE CONTROL ***********************************/
	/**
	 * 获取图片加载器
	 * 
	 * @return ImageLoader
	 */
	public ImageLoader getImageLoader() {
		// Built lazily and reset to null by initImageCache, so the first call after a rebuild
		// binds a loader to the new queue and memory cache; callers should fetch it each time
		// instead of keeping one.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(requestQueue, imageCache.getMemoryCache());
		}
		return imageLoader;
	}

	/******************************* LOCKER DOWNLOAD CONTROL ***********************************/
	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	/**
	 * 奖励用户提示
	 * 
	 * @param pay
	 */
	public void showRewardNotification(int pay) {
		// The local broadcast that refreshes the shown balance is sent even when notifications are
		// off.
		Intent bintent = new Intent("fennelin.action.update.local.user.money");
		Utils.sendLocalBroadcast(this, bintent);
		if (notificationEnabled) {
			// Each reward gets a new id so notifications do not replace one another;
			// FLAG_AUTO_CANCEL removes one when it is tapped.
			int id = ++notificationId;
			String message = "恭喜你增加了 " + pay + "分";
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;
			notification.tickerText = message;
			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendIntent = PendingIntent.getActivity(this, id, intent, 0);
			notification = Utils.setLatestEventInfo(notification, this, "点击查看", message, pendIntent);
			manager.notify(id, notification);
		}
	}

	public HashMap<String, String> buildUserParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Missing ids become empty strings, so the map never holds null values.
		params.put("userId", this.userId == null ? "" : this.userId);
		params.put("tokenId", this.tokenId == null ? "" : tokenId);
		return params;
	}

	/** 3秒后上传统计结果 **/
	public void scheduleStatUpload() {
		// Removing first means several screen-offs within three seconds push the single upload
		// back instead of queuing several.
		handler.removeMessages(256);
		handler.sendEmptyMessageDelayed(256, 1000 * 3);
	}

	/*************************** 私有区 ***********************************/
	/**
	 * 计算手机状态的高度
	 * 
	 * @return 状态栏高度
	 */
	private int getStatusBarHeight() {
		int height = 0;
		// Looks up the platform dimension by name; if it does not exist the height stays 0.
		int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = Resources.getSystem().getDimensionPixelSize(resourceId);
		}
		return height;
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// Offline or without a stored token, state -1 is broadcast at once and no request is made.
		if (!HostInfo.isOnline(this)) {
			Logger.debug(TAG, "start auto login fail because no net work");
			loginState = -1;
			broadcastLoginState();
		} else {
			if (autoCode == null) {
				autoCode = userPrefs.getLoginToken();
			}
			if (autoCode == null) {
				Logger.debug(TAG, "start auto login fail because auto token is null ");
				loginState = -1;
				broadcastLoginState();
			} else {
				final Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("autoCode", autoCode);
				// Device id, MAC and SIM serial go with the auto code; missing MAC or SIM values
				// are sent as empty strings.
				paramsMap.put("machineNo", HostInfo.getDeviceId(getApplicationContext()));
				String mac = HostInfo.getMacAddress(getApplicationContext());
				if (mac == null)
					mac = "";
				paramsMap.put("mac", mac);
				String simNum = HostInfo.getSimSerialNumber(getApplicationContext());
				if (simNum == null)
					simNum = "";
				paramsMap.put("sim", simNum);
				ObjectRequest<ResponseLogin> autoLoginRequest = new ObjectRequest<ResponseLogin>(Request.Method.POST, "https://api.example/autoLogin.do",
						ResponseLogin.class, new Response.Listener<ResponseLogin>() {
							@Override
							public void onResponse(ResponseLogin response) {
								// A null response leaves the state at 0 as broadcast when the
								// request was queued.
								if (response != null) {
									int result = response.getResult();
									Logger.debug(TAG, "auto login response result = %s ", result);
									switch (result) {
									case 0:
										StatManager.getInstance().recordEventWithLabel(LockerService.this, StatManager.EventType.AUTO_LOGIN, "成功");
										onLoginSuccess(response);
										loginState = 2;
										broadcastLoginState();
										break;
									default:
										StatManager.getInstance().recordEventWithLabel(LockerService.this, StatManager.EventType.AUTO_LOGIN, "服务器错误");
										// Any nonzero result counts as a server error and gives
										// state 1.
										loginState = 1;
										broadcastLoginState();
										break;
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								StatManager.getInstance().recordEventWithLabel(LockerService.this, StatManager.EventType.AUTO_LOGIN, "请求服务器失败");
								Logger.verboseWithThrowable(TAG, error, "auto login error ");
								loginState = 1;
								broadcastLoginState();
							}
						}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						return paramsMap;
					}
				};
				Logger.debug(TAG, "start auto login  ");
				// State 0 is broadcast only when the request was queued; if sendRequest drops it,
				// loginState keeps its previous value and nothing is broadcast.
				if (sendRequest(autoLoginRequest, false)) {
					loginState = 0;
					broadcastLoginState();
				}
			}
		}
	}

	/**
	 * 检查安装列表变化
	 */
	public void scanNewApps() {
		AppScanner appUtil = new AppScanner();
		appUtil.scanNewApps(this);
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		// Package-added broadcasts carry a package: URI, so the filter must name that scheme or
		// none will match.
		filter.addDataScheme("package");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		registerReceiver(packageReceiver, filter);

		IntentFilter localInternalFilter = new IntentFilter();
		localInternalFilter.addAction("com.fennelin.action.refresh.user.money");
		// Money refresh requests arrive through LocalBroadcastManager, so they come only from
		// within this app's process.
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshMoneyReceiver, localInternalFilter);
		registerTimeReceiver();
	}

	private void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		registerReceiver(timeSetReceiver, filter);
	}

	private void unregisterTimeReceiver() {
		unregisterReceiver(timeSetReceiver);
	}

	private void registerScreenReceivers() {
		// Guarded by receiversRegistered so onLoginSuccess and setLockScreenEnabled can both call
		// it; the system keyguard is disabled exactly while these receivers are registered.
		if (!receiversRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(screenReceiver, filter);
			keyguardLock.disableKeyguard();
			receiversRegistered = true;
			IntentFilter telephoneFilter = new IntentFilter();
			telephoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			registerReceiver(phoneStateReceiver, telephoneFilter);
		}
	}

	private void unregisterScreenReceivers() {
		if (receiversRegistered) {
			unregisterReceiver(screenReceiver);
			keyguardLock.reenableKeyguard();
			receiversRegistered = false;
			unregisterReceiver(phoneStateReceiver);
		}
	}

	private void unregisterReceivers() {
		// Unregisters the three receivers registered in onCreate; the screen group is handled
		// apart by unregisterScreenReceivers.
		unregisterReceiver(packageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshMoneyReceiver);
		unregisterTimeReceiver();
	}

	/**
	 * 更新奖励状态
	 */
	private void updateRewardState() {
		// Example: with an interval of 1800000 ms and the last reward at time T, a call at
		// T+1799999 gives 0 and one at T+1800000 gives rewardCoin. If prefs still hold zeros, a
		// config fetch starts and this call uses the zero values.
		if (rewardIntervalMs == 0 || rewardCoin == 0) {
			rewardIntervalMs = userPrefs.getRequestInterval();
			rewardCoin = userPrefs.getRewardMoney();
			if (rewardIntervalMs == 0 || rewardCoin == 0) {
				fetchRewardConfig();
			}
		}
		long now = System.currentTimeMillis();
		// canRefreshReward is false while a swipe request is in flight, which forces the amount to
		// 0 so a second swipe cannot send again.
		if (now - userPrefs.getLastRequestTime() >= rewardIntervalMs && canRefreshReward) {
			rewardAmount = rewardCoin;
		} else {
			rewardAmount = 0;
		}
	}

	public void saveRewardTime() {
		userPrefs.setLastRequestTime(System.currentTimeMillis());
	}

	public void setRewardConfig(int interval, int money) {
		// The server sends minutes; 30 becomes 1800000 ms. The int product overflows above 35791
		// minutes.
		interval = interval * 60 * 1000;
		// Prefs are written only when a value actually changes.
		if (interval != rewardIntervalMs) {
			rewardIntervalMs = interval;
			userPrefs.setRequestInterval(rewardIntervalMs);
		}
		if (money != rewardCoin) {
			rewardCoin = money;
			userPrefs.setRewardMoney(rewardCoin);
		}
	}

	private void fetchRewardConfig() {
		// Failures are ignored; updateRewardState requests the config again on a later call while
		// the values stay zero.
		ObjectRequest<ResponseRrightRewardConfig> request = new ObjectRequest<ResponseRrightRewardConfig>(Request.Method.POST, "https://api.example/swipeConfig.do",
				ResponseRrightRewardConfig.class, new Response.Listener<ResponseRrightRewardConfig>() {
					@Override
					public void onResponse(ResponseRrightRewardConfig response) {
						if (response.getResult() != null && response.getResult() == 0) {
							setRewardConfig(response.getSwipe_right_interval(), response.getSwipe_right_coin());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		sendRequest(request, false);
	}

	/**
	 * 右滑奖励请求是否可再次发送
	 */
	private boolean canRefreshReward = true;

	/**
	 * Callers must call getRewardAmount first, since it sets rewardAmount; the request goes out
	 * only if that last computed amount is positive.
	 */
	public void swipeRightReward() {
		if (rewardAmount > 0) {
			ObjectRequest<ResponseRrightRewardConfig> request = new ObjectRequest<ResponseRrightRewardConfig>(Request.Method.POST,
					"https://api.example/swipeRight.do", ResponseRrightRewardConfig.class, new Response.Listener<ResponseRrightRewardConfig>() {
				@Override
				public void onResponse(ResponseRrightRewardConfig response) {
					if (response != null && response.getResult() != null) {
						canRefreshReward = true;
						int result = response.getResult();
						// Results 0 and 1 both update the config and restart the interval timer,
						// but only 0 credits the local user and notifies; any other result leaves
						// the timer alone, so the reward stays available.
						if (result == 0 || result == 1) {
							setRewardConfig(response.getSwipe_right_interval(), response.getSwipe_right_coin());
							saveRewardTime();
							if (result == 0) {
								User user = getLoginUser();
								if (user != null) {
									// The credited amount is the coin value from this response,
									// the same value just saved as the new config.
									int pay = response.getSwipe_right_coin();
									user.setLeft(user.getLeft() + pay);
									user.setAmount(user.getAmount() + pay);
									showRewardNotification(pay);
								}
							}
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					canRefreshReward = true;
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Volley asks for the params when the request is sent, so they hold the ids
					// current at that moment.
					return buildUserParams();
				}
			};
			// The flag is cleared only when the request is really queued; a dropped request leaves
			// swiping available.
			if (sendRequest(request, false)) {
				canRefreshReward = false;
			} else {
				canRefreshReward = true;
			}
		}

	}

	/**
	 * 发送广播
	 */
	private void broadcastLoginState() {
		// Receivers listen for this action and read loginState from the extra.
		Intent intent = new Intent("com.fennelin.action.login");
		intent.putExtra("loginState", loginState);
		Utils.sendLocalBroadcast(this, intent);
	}

	/**
	 * Runnable posted on the handler that asks the server whether the install reward for adId has
	 * been granted; surplusCount is the number of retries left.
	 */
	private class RefreshUserMoneyTask implements Runnable {
		String adId;
		int pay;
		int surplusCount;

		public RefreshUserMoneyTask(String adId, int pay, int surplusCount) {
			this.adId = adId;
			this.pay = pay;
			this.surplusCount = surplusCount;
		}

		@Override
		public String toString() {
			return "RefreshUserMoneyTask [adId=" + adId + ", pay=" + pay + ", surplusCount=" + surplusCount + "]";
		}

		@Override
		public void run() {
			ObjectRequest<ResponseResult> refreshRequest = new ObjectRequest<ResponseResult>(Request.Method.POST, "https://api.example/getUserGainInfo.do",
					ResponseResult.class, new Response.Listener<ResponseResult>() {
						@Override
						public void onResponse(ResponseResult response) {
							if (response != null && response.getResult() != null) {
								int result = response.getResult();
								Logger.debug(TAG, "execute refresh user money task  response result = %d ", result);
								// Result 0 credits pay locally and notifies; result 1 stops; any
								// other result posts a new task one minute later with one fewer
								// retry. From a start of 10 there are at most ten retries after
								// the first attempt, and network errors never retry.
								if (result == 0) {
									User user = getLoginUser();
									if (user != null) {
										user.setLeft(user.getLeft() + pay);
										user.setAmount(user.getAmount() + pay);
										showRewardNotification(pay);
									}
								} else {
									if (result != 1) {
										if (surplusCount > 0) {
											surplusCount--;
											RefreshUserMoneyTask refreshUserMoneyTask = new RefreshUserMoneyTask(adId, pay, surplusCount);
											handler.postDelayed(refreshUserMoneyTask, 60000);
										}
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.verboseWithThrowable(TAG, error, "execute refresh user money task  error ");
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("adId", adId);
					map.put("userId", getLoginUserId());
					return map;
				}
			};
			// This overload shows a toast if the device is offline.
			sendRequest(refreshRequest);
		}
	}

	private BroadcastReceiver refreshMoneyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("com.fennelin.action.refresh.user.money".equals(action)) {
				handleRefreshRequest(intent);
			}
		}
	};

	private void handleRefreshRequest(final Intent intent) {
		// Ignored when nobody is logged in; a type missing from the extras also returns here.
		if (getLoginUserId() == null) {
			return;
		}
		int type = intent.getIntExtra("refreshType", -1);
		if (type == -1)
			return;
		if (type == 3) { // 应用安装完毕上报用户分数
			String adId = intent.getStringExtra("refresAdId");
			int pay = intent.getIntExtra("refreshAdPay", 0);
			Ad ad = getAd(adId);
			if (ad != null) {
				ad.setPo(0); // 奖励完毕无需再点击上报
				if (adManager != null) {
					adManager.updateAdClick(ad);
				}
			}
			RefreshUserMoneyTask refreshUserMoneyTask = new RefreshUserMoneyTask(adId, pay, 10); // 上报失败时最多重试10次
			handler.postDelayed(refreshUserMoneyTask, 60000); // 安装完毕后一分钟再上报
			// The wake lock with a ten-minute release lets the one-minute delayed report run with
			// the screen off; removing 768 first means a later install extends the window instead
			// of ending it early.
			acquireWakeLock();
			handler.removeMessages(768);
			handler.sendEmptyMessageDelayed(768, 10 * 60 * 1000); // 10分钟后释放唤醒锁
		} else if (type == 1) {
			// Type 1 is passed on to AdManager.onChargingFull; other types do nothing.
			if (adManager != null) {
				adManager.onChargingFull();
			}
		}
	}

	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				handlePackageAdded(intent);
			}
		}

	};

	private void handlePackageAdded(final Intent intent) {
		final AppInstallTracker tracker = AppInstallTracker.getInstance();
		// getDataString returns a package: URI; removing the prefix leaves the bare package name
		// that the tracker uses as its key.
		String packageName = intent.getDataString();
		Logger.debug(TAG, "InstallReceiver : pn = %s ", packageName);
		packageName = packageName.replace("package:", "");
		if (tracker.isTracking(packageName)) {
			final Ad ad = tracker.getAd(packageName);
			if (ad != null) {
				try {
					// Sleeps 600 ms on the thread that delivers this broadcast before reporting.
					Thread.sleep(600); // 暂停600ms
				} catch (InterruptedException e) {
					Logger.verboseWithThrowable(TAG, e, "onReceive -> sleep");
				}
				// 上报CIF安装广告
				JsonObjectRequest cifRequest = new JsonObjectRequest(ad.getAlog(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int status = response.getInt("stat");
							int mpay = response.getInt("mpay");
							RewardNotifier.notifyRewardStatus(ad, LockerService.this, status, mpay);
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
				sendRequest(cifRequest);
				// 启动应用
				Utils.launchApp(LockerService.this, ad.getPn());
				// The app is launched and tracking ends as soon as the report is queued, without
				// waiting for its reply.
				tracker.endTracker(packageName);
			} else {
				Logger.debug(TAG, "Don't startTracker for pn = %s ", packageName);
			}
		}
	}

	private BroadcastReceiver timeSetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			// A changed wall clock shifts when the alarm would fire, so registerAlarm sets it
			// again; this runs even before any login.
			if (Intent.ACTION_TIME_CHANGED.equals(action)) {
				registerAlarm();
			}
		}
	};

	/**
	 * 屏幕开关监听
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen events are ignored until a user is logged in.
			if (userId == null) {
				return;
			}
			String action = intent.getAction();
			boolean start = false;
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				start = true;
			} else if (Intent.ACTION_SCREEN_ON.equals(action) && lockScreenEnabled) {
				handler.removeMessages(256);
			}
			if (start) {
				// The locker is not started during a ringing or active call, as tracked by
				// phoneStateReceiver.
				if (lockScreenEnabled && !isCalling) {
					startLockerActivity();
					scheduleStatUpload();
					resetAdSchedule();
				}
			}
		}
	};

	private void startLockerActivity() {
		Intent lockIntent = new Intent(this, LockerActivity.class);
		lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(lockIntent);
	}

	private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.verbose(TAG, "mTelephoneStateReceiver");
			if (userId == null) {
				return;
			}
			String action = intent.getAction();
			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
				String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
				// Ringing and off-hook both count as a call, and only idle clears it; any other
				// state leaves the flag unchanged.
				if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
					isCalling = true;
				} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
					isCalling = true;
				} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
					isCalling = false;
				}
				Logger.verbose(TAG, "mTelephoneStateReceiver state = %s, iscalling = %s", state, isCalling);
			}
		}
	};

	private void computeAdSize() {
		int statusBarHeight = getStatusBarHeight();
		int screenW = Utils.getScreenWidth(this);
		int screenH = Utils.getScreenHeight(this);
		float marginLeft = getResources().getDimension(R.dimen.locker_activiy_ad_view_margin_left);
		float marginTop = getResources().getDimension(R.dimen.locker_activiy_ad_view_margin_top);
		float marginRight = getResources().getDimension(R.dimen.locker_activiy_ad_view_margin_right);
		float marginBottom = getResources().getDimension(R.dimen.locker_activiy_ad_view_margin_bottom);
		// Example: a 1080 px screen with 16 px margins on each side gives an ad width of 1048.
		adWidth = (int) (screenW - (marginLeft + marginRight));
		adHeight = (int) (screenH - statusBarHeight - (marginTop + marginBottom));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		Logger.debug(TAG, "onDestroy");
		// Drops every pending handler task, including queued money refresh retries and the
		// scheduled wake-lock release.
		handler.removeCallbacksAndMessages(null);
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueueRunning = false;
			requestQueue = null;
		}
		if (imageCache != null) {
			imageCache.clearAll();
			imageCache = null;
		}
		if (adManager != null) {
			adManager.release();
			adManager = null;
		}
		if (taskManager != null) {
			taskManager.release();
			taskManager = null;
		}
		StatManager.getInstance().release();
		if (userPrefs != null) {
			userPrefs.release();
			userPrefs = null;
		}
		unregisterReceivers();
		unregisterScreenReceivers();
		// Asks the system to start this service again once it has been destroyed.
		startService(new Intent(getApplicationContext(), LockerService.class));
	}

	/**
	 * Returned from onBind; clients in the same process call getService to use the public methods
	 * directly.
	 */
	public class LockerBinder extends Binder {

		public LockerService getService() {
			return LockerService.this;
		}
	}

}
