/*
 * Wraps one private SharedPreferences file in a process-wide singleton, so other classes read and
 * write app settings, flags and counters through typed getters and setters. Each setter opens an
 * editor, writes one or two keys, and hands the editor to commitEditor, which picks apply() or
 * commit(). Getters supply a default when a key is absent, and callers rely on those defaults:
 * true for the first-guide flag, -1 for the scroll days, 0 for the generic ints. StatManager and
 * TaskRequestSender keep their state across restarts through the generic
 * setInt/getInt/setString/getString and the task-state methods.
 */
package com.fennelin.locker.ad2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.fennelin.locker.util.Utils;

/**
 * 本地化数据保存
 */
@SuppressLint("CommitPrefEdits")
public class SettingsStore
{
	/**
	 * Holds the single instance built by getInstance; release() sets it back to null so the next
	 * getInstance builds a fresh one.
	 */
	private static SettingsStore instance;

	private SharedPreferences prefs;

	private Context context;

	private SettingsStore(Context context)
	{
		this.context = context;
		prefs = this.context.getSharedPreferences("fennelin_settings", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads racing on first use cannot build two instances; after the first
	 * call the context argument is ignored and the instance built with the first context is
	 * returned.
	 */
	public static synchronized SettingsStore getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SettingsStore(context);
		}
		return instance;
	}

	/**
	 * 是否已展示防 Home 键设置
	 */
	public boolean hasShownAvoidHome() {
		// Reads false until markAvoidHomeShown has run once; no method here sets it back to false.
		return prefs.getBoolean("a_v_o_i_h", false);
	}

	/**
	 * 设置已展示防 Home 键设置
	 */
	public void markAvoidHomeShown() {
		Editor editor = prefs.edit();
		editor.putBoolean("a_v_o_i_h", true);
		commitEditor(editor);
	}

	/**
	 * 获取用户选择的桌面包名
	 * 
	 * @return
	 */
	public String getLauncherPackage() {
		return prefs.getString("u_d_l_p_n", null);
	}

	/**
	 * 获取用户选择的桌面类名
	 * 
	 * @return
	 */
	public String getLauncherClass() {
		return prefs.getString("u_d_l_a_n", null);
	}

	/**
	 * 记录用户选择的桌面包名与类名
	 * 
	 * @param packageName
	 * @param className
	 */
	public void setLauncher(String packageName, String className) {
		// Both values are dropped if either one is empty, so the package and class keys are always
		// written as a pair; putting null for a SharedPreferences key removes it, and both getters
		// then return null.
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
			packageName = null;
			className = null;
		}
		Editor editor = prefs.edit();
		editor.putString("u_d_l_p_n", packageName);
		editor.putString("u_d_l_a_n", className);
		commitEditor(editor);
	}

	/**
	 * 是否展示新手引导
	 * 
	 * @return
	 */
	public boolean isFirstGuide() {
		// Defaults to true, so a fresh install shows the guide until markFirstGuideDone stores
		// false.
		return prefs.getBoolean("n_f_t_g_d_s", true);
	}

	/**
	 * 设置新手引导已展示
	 */
	public void markFirstGuideDone() {
		Editor editor = prefs.edit();
		editor.putBoolean("n_f_t_g_d_s", false);
		commitEditor(editor);
	}

	/**
	 * Battery间隔
	 * 
	 * @return
	 */
	public long getRequestInterval() {
		// Both request values read as 0 until they are first stored.
		return prefs.getLong("r_r_t_i", 0L);
	}

	/**
	 * Battery间隔
	 * 
	 * @param interval
	 */
	public void setRequestInterval(long interval) {
		Editor editor = prefs.edit();
		editor.putLong("r_r_t_i", interval);
		commitEditor(editor);
	}

	/**
	 * Battery最后请求时间
	 * 
	 * @return
	 */
	public long getLastRequestTime() {
		return prefs.getLong("r_r_l_o_t", 0L);
	}

	/**
	 * Battery最后请求时间
	 * 
	 * @param time
	 */
	public void setLastRequestTime(long time) {
		Editor editor = prefs.edit();
		editor.putLong("r_r_l_o_t", time);
		commitEditor(editor);
	}

	/**
	 * 获取用户累计奖励金额数(分)
	 * 
	 * @return
	 */
	public int getRewardMoney() {
		return prefs.getInt("r_r_m", 0);
	}

	/**
	 * 设置用户累计奖励金额数(分)
	 * 
	 * @param money
	 */
	public void setRewardMoney(int money) {
		Editor editor = prefs.edit();
		editor.putInt("r_r_m", money);
		commitEditor(editor);
	}

	/**
	 * 获取广告最后展示索引(顺序)
	 * 
	 * @return
	 */
	public int getAdLastPosition() {
		// Returns -1 until a position is first saved.
		return prefs.getInt("ad_last_postion", -1);
	}

	/**
	 * 设置广告最后展示索引(顺序)
	 * 
	 * @param position
	 */
	public void setAdLastPosition(int position) {
		Editor editor = prefs.edit();
		editor.putInt("ad_last_postion", position);
		commitEditor(editor);
	}

	public String getLoginToken() {
		return prefs.getString("login_token", null);
	}

	public void setLoginToken(String token) {
		Editor editor = prefs.edit();
		// A null token removes the key rather than storing null, so getLoginToken returns null
		// afterwards.
		if (token == null) {
			editor.remove("login_token");
		}
		else {
			editor.putString("login_token", token);
		}
		commitEditor(editor);
	}

	/**
	 * 获取通知设置标记位
	 * 
	 * @return
	 */
	public int getNotifySetting() {
		return prefs.getInt("setting_notify", 0);
	}

	/**
	 * 设置通知设置标记位
	 * 
	 * @param notifySwitch
	 */
	public void setNotifySetting(int notifySwitch) {
		Editor editor = prefs.edit();
		editor.putInt("setting_notify", notifySwitch);
		commitEditor(editor);
	}

	/**
	 * 获取智能模式标记位
	 * 
	 * @return
	 */
	public int getSmartModeSetting() {
		// Defaults to 1 when unset, as does getLockerSetting, while getNotifySetting defaults to
		// 0.
		return prefs.getInt("setting_smart", 1);
	}

	/**
	 * 设置智能模式标记位
	 * 
	 * @param smartSwitch
	 */
	public void setSmartModeSetting(int smartSwitch) {
		Editor editor = prefs.edit();
		editor.putInt("setting_smart", smartSwitch);
		commitEditor(editor);
	}

	/**
	 * 获取锁屏标记位
	 * 
	 * @return
	 */
	public int getLockerSetting() {
		return prefs.getInt("setting_locker", 1);
	}

	/**
	 * 设置锁屏标记位
	 * 
	 * @param lockSwitch
	 */
	public void setLockerSetting(int lockSwitch) {
		Editor editor = prefs.edit();
		editor.putInt("setting_locker", lockSwitch);
		commitEditor(editor);
	}

	/**
	 * 保存最后左划时间(天)
	 * 
	 * @param lastScrollLeftDay
	 */
	public void setLastScrollLeftDay(int lastScrollLeftDay) {
		Editor editor = prefs.edit();
		editor.putInt("l_s_t_t_t", lastScrollLeftDay);
		commitEditor(editor);
	}

	/**
	 * 保存最后右划时间(天)
	 * 
	 * @param lastScrollRightDay
	 */
	public void setLastScrollRightDay(int lastScrollRightDay) {
		Editor editor = prefs.edit();
		editor.putInt("l_s_t_r_t", lastScrollRightDay);
		commitEditor(editor);
	}

	/**
	 * 记录分享完成
	 */
	public void markShareDone() {
		Editor editor = prefs.edit();
		editor.putBoolean("i_s_t_s", true);
		commitEditor(editor);
	}

	/**
	 * 记录新消息分享完成
	 */
	public void markAdShareDone() {
		Editor editor = prefs.edit();
		editor.putBoolean("i_s_t_a_d_s", true);
		commitEditor(editor);
	}

	/**
	 * 获取最后左划解锁统计时间
	 * 
	 * @return
	 */
	public int getLastScrollLeftDay() {
		// Returns -1 until the first successful scroll-left task; TaskRequestSender compares this
		// with DateUtils.getDayOfYear(), so a stored -1 lets the first request go out.
		return prefs.getInt("l_s_t_t_t", -1);
	}

	/**
	 * 获取最后右划解锁统计时间
	 * 
	 * @return
	 */
	public int getLastScrollRightDay() {
		return prefs.getInt("l_s_t_r_t", -1);
	}

	/**
	 * 是否已完成分享操作
	 * 
	 * @return
	 */
	public boolean isShareDone() {
		return prefs.getBoolean("i_s_t_s", false);
	}

	/**
	 * 是否已完成新消息分享任务
	 * 
	 * @return
	 */
	public boolean isAdShareDone() {
		return prefs.getBoolean("i_s_t_a_d_s", false);
	}

	/**
	 * 设置版本号
	 * 
	 * @param appVersion
	 */
	public void setAppVersion(int appVersion) {
		Editor editor = prefs.edit();
		editor.putInt("a_v", appVersion);
		commitEditor(editor);
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public int getAppVersion() {
		// Returns -1 before any version has been stored.
		return prefs.getInt("a_v", -1);
	}

	/**
	 * 设置String类型键值
	 * 
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value) {
		Editor editor = prefs.edit();
		editor.putString(key, value);
		commitEditor(editor);
	}

	/**
	 * 获取String类型键值
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// Returns null for a missing key; StatManager tests its new-user key with
		// TextUtils.isEmpty, so a missing key and an empty string both count as not yet sent.
		return prefs.getString(key, null);
	}

	/**
	 * 设置Int类型键值
	 * 
	 * @param key
	 * @param value
	 */
	public void setInt(String key, int value) {
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		commitEditor(editor);
	}

	/**
	 * 获取Int类型键值
	 * 
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		// Returns 0 for a missing key; StatManager reads its stored submit hour and day through
		// this, so before the first successful upload both read as 0.
		return prefs.getInt(key, 0);
	}

	public void setUserAccount(String account) {
		Editor editor = prefs.edit();
		editor.putString("u_r_a_n_t", account);
		commitEditor(editor);
	}

	public String getUserAccount() {
		return prefs.getString("u_r_a_n_t", null);
	}

	@SuppressLint("NewApi")
	private void commitEditor(Editor editor) {
		// apply() updates memory at once and writes to disk in the background, while commit()
		// blocks until the disk write ends; in both cases later getters on this prefs object see
		// the new value.
		if (Utils.isGingerbreadOrLater()) {
			editor.apply();
		}
		else {
			editor.commit();
		}
	}

	/**
	 * Clears the static instance and this object's prefs, so callers must get a new instance
	 * through getInstance instead of reusing this one.
	 */
	public void release() {
		instance = null;
		prefs = null;
	}
}
