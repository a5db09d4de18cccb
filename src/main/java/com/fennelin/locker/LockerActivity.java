package com.fennelin.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.fennelin.locker.ad2.AdManager;
import com.fennelin.locker.ad2.LockerViewHelper;
import com.fennelin.locker.base.BaseActivity;
import com.fennelin.locker.view.LockerTimeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 锁屏界面：显示在系统锁屏之上，由 LockerViewHelper 翻看广告；右滑解锁，左滑处理当前广告后关闭。
 */
public class LockerActivity extends BaseActivity {
	private LockerViewHelper viewHelper;
	private boolean serviceStarted;
	private LockerTimeView timeView;

	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime();
		}
	};

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!serviceStarted) {
				return;
			}
			if (AdManager.ACTION_ADS_UPDATED.equals(intent.getAction())) {
				viewHelper.onPageDataUpdate(intent.getIntExtra("type", 0));
			} else {
				viewHelper.updateRightReward();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_locker);
		viewHelper = new LockerViewHelper(this);
		timeView = (LockerTimeView) findViewById(R.id.locker_activity_time);
		IntentFilter filter = new IntentFilter(AdManager.ACTION_ADS_UPDATED);
		filter.addAction("fennelin.action.update.local.user.money");
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onServiceReady() {
		if (!serviceStarted) {
			serviceStarted = true;
			viewHelper.onServiceStart(lockerService);
		}
		viewHelper.updateRightReward();
	}

	/**
	 * 再次锁屏时回到初始状态并显示下一条广告。
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (serviceStarted) {
			viewHelper.resume();
			viewHelper.updateRightReward();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateTime();
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(timeTickReceiver);
		super.onPause();
	}

	private void updateTime() {
		Date now = new Date();
		timeView.setTimeAndDate(new SimpleDateFormat("HH:mm", Locale.CHINA).format(now),
				new SimpleDateFormat("M月d日 EEE", Locale.CHINA).format(now));
	}

	public void onSwipeUnlock(int vibrateMs) {
		vibrateAndDismiss(vibrateMs);
	}

	public void vibrateAndDismiss(int vibrateMs) {
		vibrate(vibrateMs);
		finish();
	}

	public void vibrate(int vibrateMs) {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(vibrateMs);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 锁屏不能用返回键或菜单键关闭
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
}
