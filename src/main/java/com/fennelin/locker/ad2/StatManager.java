/*
 * Counts lock-screen events per clock hour in memory, saves those counts to the database through
 * DbHelper, and uploads the stored totals to a server, normally once per hour of day. recordAction
 * turns a user action and the shown Ad into events; recordEventWithLabel adds type 0 events to the
 * current hour's bucket in hourlyStats (HOME and DAU go straight to DbHelper) and forwards every
 * event to StatService. uploadStats queues a DbHelper task that flushes and prunes the buckets,
 * builds a SubmitStatData from the database and posts it; only a successful reply clears the
 * database. The submitting and pendingResubmit flags are shared by the calling thread, the
 * DbHelper task and the Volley callbacks, and loadSubmitState sets pendingResubmit from the stored
 * day.
 */
package com.fennelin.locker.ad2;

import com.android.volley.toolbox.additional.ObjectRequest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.data.ResponseResult;
import com.fennelin.locker.data.StatisticalAdAction;
import com.fennelin.locker.data.StatisticalAdShow;
import com.fennelin.locker.data.StatisticalData;
import com.fennelin.locker.data.SubmitStatData;
import com.fennelin.locker.data.User;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.DateUtils;
import com.fennelin.locker.util.HostInfo;
import com.fennelin.locker.util.Utils;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatManager
{
	private static StatManager instance;
	
	public static StatManager getInstance() {
		synchronized (StatManager.class) {
			if (instance == null) {
				instance = new StatManager();
			}
			return instance;
		}
	}
	
	/**
	 * Type 0 events are counted in the local hourly statistics and also sent to StatService; type
	 * 1 events go only to StatService.
	 */
	public static enum EventType
	{
		DAU2("dau2", 0), START("start", 0), ADSHOW("adShow", 0), SHOW(
				"show", 0), CLICK("click", 0),
		
		ADCLICK("adClick", 0), UNLOCK("unLock", 0), HOME("home", 0), DAU(
				"dau", 0),

		REGISTER("register", 1), LOGIN("login", 1), AUTO_LOGIN("auto_login",
				1), GET_USER_INFO("get_user_info", 1), LOGOUT("logout", 1), FORGET_PW(
				"fgt_pw", 1), MODIFY_USER_NAME("modify_name", 1), MODIFY_GENDER(
				"modify_gender", 1), MODIFY_BIRTHDAY("modify_birthday", 1), MODIFY_PHONE_NUM(
				"modify_phone_num", 1), MODIFY_PW("modify_pw", 1), SWITCH_NOTIFICATION(
				"switch_notification", 1), SWITCH_LOCKER("switch_locker", 1), SWITCH_SMART_MODE(
				"swithc_smart_mode", 1), INVITE_FRIENDS("invite_friends", 1), CHECK_UPDATE(
				"check_update", 1), UPDATE_APP("update_app", 1), FEED_BACK(
				"feed_back", 1), USUAL_QUESTION("usual_question_p", 1), ABOUT_US(
				"about_us_p", 1), OPEN_TASK_PAGE("open_task_p", 1), OPEN_BUY_HISTORY_PAGE(
				"open_buy_history_p", 1), OPEN_BUY_PAGE("open_buy_p", 1),

		SUBMIT_LOG("submit_log", 1);

		public String eventId;

		public int type;

		private EventType(String eventId, int type) {
			this.eventId = eventId;
			this.type = type;
		}
	}
	
	public static enum ActionType
	{
		ACTION_PAGE_CHANGE, // 上下划动引发的Page Change
		ACTION_SCROLL_LEFT, // 左划
		ACTION_SCROLL_RIGHT, // 右划解锁
		ACTION_SCREEN_ON, // 亮屏时
	}
	
	/**
	 * Hour of day, from DateUtils.getHourOfDay, of the last successful upload; needsSubmit reloads
	 * it from SettingsStore and postStats saves it there on success.
	 */
	private int lastSubmitHour;
	
	/**
	 * Day of year stored after the last successful upload that ran with pendingResubmit set; reads
	 * as 0 if never stored.
	 */
	private int storedDay;
	
	/**
	 * True from just before a stats request is queued until the database is cleared after success
	 * or the request fails; while true, uploadStats returns at once and needsSubmit returns false.
	 */
	private boolean submitting;

	/**
	 * Set by loadSubmitState when the stored day differs from today; it makes needsSubmit return
	 * true even within the hour already submitted, and is reset whenever a request ends.
	 */
	private boolean pendingResubmit;

	/**
	 * Maps the start-of-hour time in milliseconds from currentHourKey to that hour's counts; it is
	 * only touched under this object's monitor, including inside the uploadStats task.
	 */
	public HashMap<Long, StatisticalData> hourlyStats;

	private Gson gson;

	public StatManager()
	{
		hourlyStats = new HashMap<Long, StatisticalData>();
		gson = new Gson();
	}

	/**
	 * 记录用户行为，使用默认标签"pass"
	 * 
	 * @param context
	 * @param event
	 *            事件类型
	 */
	public synchronized void recordEvent(Context context, EventType event) {
		recordEventWithLabel(context, event, "pass");
	}

	public synchronized void recordEventWithLabel(Context context, EventType event,
			Object label) {
		// 类型为0的事件同时计入本地统计
		if (event.type == 0) {
			// release() sets the map to null; a caller still holding this instance rebuilds it
			// here instead of failing.
			if(hourlyStats == null){
				hourlyStats = new HashMap<Long, StatisticalData>();
			}
			// Example: an event at 14:37 falls into the bucket keyed by 14:00:00.000 of today, so
			// all events in that hour share one StatisticalData.
			long timeKey = currentHourKey();
			StatisticalData hourStat = hourlyStats.get(timeKey);
			if (hourStat == null) {
				hourStat = new StatisticalData(timeKey);
				hourlyStats.put(timeKey, hourStat);
			}

			// HOME and DAU still create an empty bucket above; flushToDb skips it and
			// pruneEmptyStats removes it once the hour has passed.
			switch (event) {
			case DAU2:
				hourStat.incrementDau2();
				break;
			case START:
				hourStat.incrementStart();
				break;
			// An ad shown with mt 13 counts both as an ad show and as a show of that label;
			// ADCLICK likewise counts both a click and an ad click.
			case ADSHOW:
				hourStat.incrementAdShow();
				hourStat.incrementShow(label);
				break;
			case SHOW:
				hourStat.incrementShow(label);
				break;
			case CLICK:
				hourStat.incrementClick(label);
				break;
			case ADCLICK:
				hourStat.incrementClick(label);
				hourStat.incrementAdClick();
				break;
			case UNLOCK:
				hourStat.incrementUnLock();
				break;
			case HOME:
				saveHomeStat(context);
				break;
			case DAU:
				saveDauStat(context);
				break;
			default:
				// Every type 0 constant has a case, so this is reached only if a type 0 constant
				// is added without one; the exception then stops StatService from being called.
				throw new IllegalArgumentException("invalid event type");
			}
		}
		// A null label is reported as "pass", otherwise the label's toString(), so an Ad label is
		// sent in whatever form Ad.toString() gives.
		StatService.onEvent(context, event.eventId, label == null ? "pass" : label
				.toString());
	}

	/**
	 * 统计Home次数
	 * 
	 * @param context
	 */
	private void saveHomeStat(final Context context) {
		final DbHelper dbHelper = DbHelper.getInstance(context);
		dbHelper.execute(new Runnable() {
			@Override
			public void run() {
				// The hour key is taken when the task runs on the DbHelper executor, not when the
				// event was recorded, and is passed as the decimal string of the milliseconds.
				dbHelper.incrementHomeCount(currentHourKey() + "");
			}
		});
	}

	/**
	 * 统计DAU
	 * 
	 * @param context
	 */
	private void saveDauStat(final Context context) {
		final DbHelper dbHelper = DbHelper.getInstance(context);
		dbHelper.execute(new Runnable() {
			@Override
			public void run() {
				dbHelper.incrementDauCount(currentHourKey() + "");
			}
		});
	}

	/**
	 * 记录操作行为
	 * 
	 * @param context
	 * @param action
	 *            用户行为
	 * @param ad
	 *            当前显示的广告
	 */
	public synchronized void recordAction(Context context, ActionType action, Ad ad) {
		// The calls to recordEvent and recordEventWithLabel re-enter this object's monitor, which
		// Java allows on the same thread. An Ad whose mt is null adds no show or click; mt 13
		// selects the ad variants ADSHOW and ADCLICK.
		switch (action) {
		case ACTION_SCREEN_ON:
			recordEvent(context, EventType.START);
			if (ad != null) {
				// 记录广告展示和点击数，mt为13时按广告统计
				if (ad.getMt() != null) {
					if(13 == ad.getMt().intValue()) {
						recordEventWithLabel(context, EventType.ADSHOW, ad);
					}
					else {
						recordEventWithLabel(context, EventType.SHOW, ad);
					}
				}
			}
			break;

		case ACTION_PAGE_CHANGE:
			recordEventWithLabel(context, EventType.DAU2, "上下划动");
			if (ad != null) {
				if (ad.getMt() != null) {
					if (13 == ad.getMt().intValue()) {
						recordEventWithLabel(context, EventType.ADSHOW, ad);
					}
					else {
						recordEventWithLabel(context, EventType.SHOW, ad);
					}
				}
			}
			break;

		case ACTION_SCROLL_LEFT:
			recordEventWithLabel(context, EventType.DAU2, "左划");

			if (ad != null) {
				if (ad.getMt() != null) {
					if (13 == ad.getMt().intValue()) {
						recordEventWithLabel(context, EventType.ADCLICK, ad);
					}
					else {
						recordEventWithLabel(context, EventType.CLICK, ad);
					}
				}
			}
			
			break;

		// Scroll right records only the unlock and never looks at the ad.
		case ACTION_SCROLL_RIGHT:
			recordEvent(context, EventType.UNLOCK);
			break;

		
		}
	}

	/**
	 * 请在每个Activity的onResume方法中调用该方法。
	 * 
	 * @param context
	 */
	public synchronized void resumePage(Context context) {
		StatService.onResume(context);
	}

	/**
	 * 请在Fragment的onResume方法中调用该方法。
	 * 
	 * @param fragment
	 */
	public synchronized void resumeFragment(Fragment fragment) {
		StatService.onResume(fragment);
	}

	/**
	 * 请在每个Activity的onPause方法中调用该方法。
	 * 
	 * @param context
	 */
	public synchronized void pausePage(Context context) {
		StatService.onPause(context);
	}

	/**
	 * 请在Fragment的onPause方法中调用该方法。
	 * 
	 * @param fragment
	 * 
	 */
	public synchronized void pauseFragment(Fragment fragment) {
		StatService.onPause(fragment);
	}

	/**
	 * 提交统计数据
	 * 
	 * @param service
	 *            服务
	 */
	public synchronized void uploadStats(final LockerService service) {
		// Read on the caller's thread; needsSubmit checks the flag again inside the task, so a
		// second queued task does not post again once the first has set submitting.
		if (submitting) {
			return;
		}

		final DbHelper dbHelper = DbHelper.getInstance(service);
		
		dbHelper.execute(new Runnable() {
			@Override
			public void run() {
				// Locks the instance that the synchronized methods use, so no event changes the
				// map during the flush.
				synchronized (StatManager.this) {

					// save stats
					flushToDb(dbHelper);
					// prune empty stats
					pruneEmptyStats();

					// Because the database is read after flushToDb, the counts just saved from
					// memory are part of this upload.
					if (needsSubmit(service)) {
						List<StatisticalAdAction> data = null;

						// load stats from db
						data = dbHelper.getStatisticalActions();

						// load ad stats from db
						List<StatisticalAdShow> adShows = dbHelper.getAdShows();

						SubmitStatData statData = new SubmitStatData();
						statData.setData(data);
						statData.setAdShows(adShows);
						statData.setMid(HostInfo.getDeviceId(service));
						statData.setChannel(Utils.getBaiduChannel(service));
						statData.setMac(HostInfo.getMacAddress(service));
						statData.setSim(HostInfo.getSimSerialNumber(service));
						statData.setVersionCode(Utils.getVersionName(service));
        	            // User id and phone number are added only when a user is logged in;
        	            // otherwise those fields stay unset.
        	            User u = service.getLoginUser();
        	            if (u != null) {
        	            	statData.setUserId(u.getUserId());
        	            	statData.setPhoneNum(u.getAccount());
        	            }

						// Runs inside the synchronized block, so submitting is set before another
						// uploadStats task or event call can take the monitor.
						postStats(service, statData);
					}
				}
			}
		});
	}

	private void flushToDb(DbHelper dbHelper) {
		// save stats
		if (hourlyStats != null && !hourlyStats.isEmpty()) {
			Set<Long> keys = hourlyStats.keySet();
			Iterator<Long> iterator = keys.iterator();
			
			while (iterator.hasNext()) {
				Long k = iterator.next();
				StatisticalData s = hourlyStats.get(k);
				// A bucket is reset only when saveStatistical reports true, so counts from a
				// failed save stay in memory and are tried again on the next upload.
				if (!s.isEmpty()) {
					if (dbHelper.saveStatistical(s)) {
						s.reset();
					}
				}
			}
		}
	}

	private void pruneEmptyStats() {
		// prune empty stats
		if (hourlyStats != null && hourlyStats.size() > 1) {
			long currentHour = currentHourKey();
			Iterator<Map.Entry<Long, StatisticalData>> iter = hourlyStats.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Long, StatisticalData> entry = iter.next();
				long k = entry.getKey().longValue();
				StatisticalData v = entry.getValue();
				if (currentHour != k && v.isEmpty()) {
					iter.remove();
				}
			}
		}
	}
	
	public synchronized void loadSubmitState(Context context) {
		storedDay = SettingsStore.getInstance(context).getInt("s_l_s_t_d_n");
		// Example: stored day 120 and today 121 sets pendingResubmit, so the next uploadStats
		// submits even if the stored hour equals the current hour.
		if(DateUtils.getDayOfYear() != storedDay) {
			pendingResubmit = true;
		}else{
			pendingResubmit = false;
		}
	}

	/**
	 * 提交统计数据
	 * 
	 * @param service
	 */
	private void postStats(final LockerService service, SubmitStatData statData) {
		// Gson turns the whole SubmitStatData, including the database rows, into the JSON request
		// body.
		String requestBody = gson.toJson(statData);

		ObjectRequest<ResponseResult> req = new ObjectRequest<ResponseResult>(
				Request.Method.POST, "https://adm.locker.example/lockscreenstat", requestBody,
				ResponseResult.class, new Response.Listener<ResponseResult>() {
					@Override
					public void onResponse(ResponseResult response) {
						if (service != null) {
							
							// A result of 0 is the only success; any other result or a null reply
							// keeps the database rows and clears both flags, so the next
							// uploadStats retries the same rows.
							if (response != null && response.getResult() == 0) {
								DbHelper dbHelper = DbHelper.getInstance(service);
								// Today is recorded before the clear is queued, as the clear resets
								// pendingResubmit on the DbHelper thread.
								if(pendingResubmit){
									SettingsStore.getInstance(service).setInt("s_l_s_t_d_n",
										DateUtils.getDayOfYear());
								}
								clearAfterSubmit(dbHelper);
								// needsSubmit compares hours of day.
								lastSubmitHour = DateUtils.getHourOfDay() ;
								SettingsStore.getInstance(service).setInt("s_l_s_t_h_n",
										lastSubmitHour);
							} else {
								submitting = false;
								pendingResubmit = false;
							}
						} else {
							submitting = false;
							pendingResubmit = false;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request keeps the database rows for the next attempt.
						submitting = false;
						pendingResubmit = false;
					}
				});
		// submitting is set before the request is queued, so a quick reply cannot be undone by it.
		// If it was not queued, the forced resubmit is dropped and the normal hourly check takes over.
		submitting = true;
		if (!service.sendRequest(req, false)) {
			submitting = false;
			pendingResubmit = false;
		}
	}

	/**
	 * 是否需要提交统计数据
	 * 
	 * @return
	 */
	private boolean needsSubmit(Context context) {
		if (!submitting) {
			lastSubmitHour = SettingsStore.getInstance(context).getInt("s_l_s_t_h_n");
			// Example: stored hour 14 and current hour 14 gives false unless pendingResubmit is
			// set; at hour 15 it gives true. Only the hour of day is compared, so hour 14 of the
			// next day also counts as already submitted, which is the case pendingResubmit covers.
			if (DateUtils.getHourOfDay() != lastSubmitHour || pendingResubmit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 提交新用户容量和渠道
	 */
	public void submitNewUser(final LockerService service) {

		// The key stays empty until a successful reply writes "YES", so each call before that
		// sends the request again and later calls send nothing.
		if (TextUtils.isEmpty(SettingsStore.getInstance(service)
				.getString("s_l_s_n_u"))) {
			// load new user data
			SubmitStatData newUserData = new SubmitStatData();
			newUserData.setMid(HostInfo.getDeviceId(service));
			newUserData.setChannel(Utils.getBaiduChannel(service));
			newUserData.setMac(HostInfo.getMacAddress(service));
			newUserData.setSim(HostInfo.getSimSerialNumber(service));
			newUserData.setVersionCode(Utils.getVersionName(service));

			String requestBody = gson.toJson(newUserData);

			ObjectRequest<ResponseResult> req = new ObjectRequest<ResponseResult>(
					Request.Method.POST, "https://adm.locker.example/newuserstat", requestBody,
					ResponseResult.class, new Response.Listener<ResponseResult>() {
						@Override
						public void onResponse(ResponseResult response) {
							if (service != null) {
								if (response != null && response.getResult() == 0) {
									SettingsStore settings = SettingsStore
											.getInstance(service);
									settings.setString("s_l_s_n_u", "YES");
								}
							}
						}
					}, new Response.ErrorListener() {
						// Errors are ignored; the key stays empty, so the next call retries.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			service.sendRequest(req, false);
		}
	}

	private void clearAfterSubmit(final DbHelper dbHelper) {
		dbHelper.execute(new Runnable() {
			@Override
			public void run() {
				// Clearing runs on the DbHelper executor, and the flags are reset only after it,
				// so uploadStats stays blocked until the submitted rows are gone.
				dbHelper.clearStatistics(); //清空上次提交的数据
				submitting = false;
				pendingResubmit = false;
			}
		});
	}

	/**
	 * 获取当前小时的时间戳
	 * 
	 * @return
	 */
	private long currentHourKey() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// clear() zeroes every field, so minutes, seconds and milliseconds come out as 0; example:
		// 14:37:12.345 becomes 14:00:00.000 of the same day in the default time zone.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);

		return calendar.getTimeInMillis();
	}

	/**
	 * Counts not yet flushed to the database are discarded, and the next getInstance creates a new
	 * StatManager with an empty map.
	 */
	public void release() {
		if (hourlyStats != null) {
			hourlyStats.clear();
			hourlyStats = null;
		}
		instance = null;
	}
}
