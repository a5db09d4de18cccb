/*
 * Finds installed packages whose names DbHelper has not stored yet, stores those names and returns
 * them.
 */
package com.fennelin.locker.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fennelin.locker.ad2.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描已安装应用，把尚未记录的包名存入 APP_INFO 表。
 */
public class AppScanner {

	public List<String> scanNewApps(Context context) {
		DbHelper dbHelper = DbHelper.getInstance(context);
		List<String> known = dbHelper.getAppInfos();
		List<String> newApps = new ArrayList<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			// A null stored list counts every installed package as new; a package removed from the
			// device stays stored.
			if (known == null || !known.contains(info.packageName)) {
				newApps.add(info.packageName);
			}
		}
		// Skips the write when nothing is new; the empty list is still returned.
		if (!newApps.isEmpty()) {
			dbHelper.saveAppInfos(newApps);
		}
		Logger.debug("AppScanner", "new apps = %s", newApps.size());
		return newApps;
	}
}
