package com.fennelin.locker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fennelin.locker.ad2.HomeLauncherUtils;
import com.fennelin.locker.ad2.SettingsStore;
import com.fennelin.locker.fragment.page.AppChooserDialog;

import java.util.List;

public class MockLauncher extends Activity{
	String launcherPackage;
	String launcherClass;
	private AppChooserDialog launcherDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsStore setting = SettingsStore.getInstance(getApplicationContext());
		launcherPackage = setting.getLauncherPackage();
		launcherClass = setting.getLauncherClass();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume because the chooser may have saved a new launcher since
		// onCreate.
		SettingsStore setting = SettingsStore.getInstance(getApplicationContext());
		launcherPackage = setting.getLauncherPackage();
		launcherClass = setting.getLauncherClass();
		if(HomeLauncherUtils.defaultChanged){
			moveTaskToBack(false);
		}else{
			if(!TextUtils.isEmpty(launcherPackage) && !TextUtils.isEmpty(launcherClass)){
				if("AvoidHome".equals(getIntent().getStringExtra("from"))){
					// The marker is cleared so the next resume forwards to the launcher instead of
					// hiding again.
					getIntent().putExtra("from", "");
					moveTaskToBack(false);
				}else{
					launchHome(launcherPackage, launcherClass);
				}
			}else{
				showLauncherDialog();
			}	
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void launchHome(String pkgName,String launcherName) {
		try {
			Intent frontIntent = new Intent();
			frontIntent.setComponent(new ComponentName(pkgName,launcherName));
			frontIntent.addCategory("");
			frontIntent.setAction("");
			frontIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			frontIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			
			Intent homeIntent = new Intent();
			homeIntent.setAction(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.setComponent(new ComponentName(pkgName,launcherName));
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// If the second running task's top activity belongs to the target launcher,
			// frontIntent is started first to bring it forward. The home intent is started in
			// every case.
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(2);
			if(runningTasks.size() == 2){
				String pkg = runningTasks.get(1).topActivity.getPackageName();
				if(pkgName.equals(pkg)){
					startActivity(frontIntent);
				}
			}
				startActivity(homeIntent);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a launcher that no longer exists, falls back to the chooser.
			showLauncherDialog();
		}
	}
	private void showLauncherDialog() {
		if (launcherDialog == null) {
			launcherDialog = new AppChooserDialog(this, R.style.AlertDialog);
			launcherDialog.setListener(new AppChooserDialog.LauncherSelectListener() {
				@Override
				public void onLauncherSelected(String pn, String an) {
					// Saves the choice and hides this task without launching the launcher; the
					// next resume forwards to it.
					SettingsStore.getInstance(getApplicationContext()).setLauncher(pn, an);
					launcherDialog.dismiss();
					moveTaskToBack(false);
				}
			});
		}
		if (!launcherDialog.isShowing()) {
			launcherDialog.show();
		}
	}
}
