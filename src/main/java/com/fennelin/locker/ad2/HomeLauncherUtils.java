/*
 * Looks up and records which home-screen activity the device uses, and opens an app's system
 * details page. findHomeActivity resolves the default handler for the home intent, and
 * queryHomeActivities lists every candidate except entries from two filtered package prefixes.
 * updateDefaultLauncher combines both to keep the launcher package and class stored in
 * SettingsStore current, and isLauncherUnset reads that pair back. setComponentEnabled and
 * toggleComponent change a component's enabled state without killing the app.
 */
package com.fennelin.locker.ad2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class HomeLauncherUtils {

    public static boolean defaultChanged;
    public static boolean autoSetDefault = true;
	
	/**
	 * Returns null when there is no single default: if several launchers exist and none is chosen,
	 * resolution lands on the system chooser, whose package is "android" or whose class name
	 * contains ResolverActivity, so callers see only a concrete launcher.
	 */
	public static ResolveInfo findHomeActivity(PackageManager pm) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (res != null && (res.activityInfo.packageName.equals("android") || res.activityInfo.name.contains("ResolverActivity"))) {
			res = null;
		}
		return res;
	}
	
	/**
	 * The list returned by the PackageManager is trimmed in place and returned as is.
	 */
	public static List<ResolveInfo> queryHomeActivities(PackageManager pm) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Removal goes through the iterator, so entries can be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<ResolveInfo> iter = list.iterator(); iter.hasNext(); ) {
            ResolveInfo res = iter.next();

            if (res.activityInfo.packageName.contains("com.qigame") || res.activityInfo.packageName.contains("com.qiigame")) {
                iter.remove();
            }
        }
		return list;
	}
	
	public static void setComponentEnabled(PackageManager pm, ComponentName mLauncherAlias, boolean enabled) {
		// DONT_KILL_APP keeps the calling process running while its component's state changes.
		if (enabled)
			pm.setComponentEnabledSetting(mLauncherAlias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		else
			pm.setComponentEnabledSetting(mLauncherAlias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Enables the alias, resolves the home intent while it is enabled, then disables it again. The
	 * resolve result is discarded; only the enable, resolve, disable sequence has an effect.
	 */
	public static void toggleComponent(PackageManager pm, ComponentName mLauncherAlias) {
		pm.setComponentEnabledSetting(mLauncherAlias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		Intent selector = new Intent(Intent.ACTION_MAIN);
		selector.addCategory(Intent.CATEGORY_HOME);
		pm.resolveActivity(selector, 0);

		pm.setComponentEnabledSetting(mLauncherAlias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * With a stored pair, this only checks that the component still resolves and clears it if not.
	 * With no stored pair, it records the default home activity when that is a system app other
	 * than this package. When there is no default, it records the sole candidate if exactly one
	 * exists. Every other case stores null.
	 */
	public static void updateDefaultLauncher(Context context) {
		PackageManager pm = context.getPackageManager();
		SettingsStore store = SettingsStore.getInstance(context);
		String packageName = store.getLauncherPackage();
		String clsName = store.getLauncherClass();

        // a recorded launcher that no longer resolves is cleared
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(clsName)) {
            ComponentName cn = new ComponentName(packageName, clsName);
            Intent launcher = new Intent();
            launcher.setComponent(cn);
            // An intent with an explicit component matches at most that one activity, so a null or
            // empty result means the recorded launcher cannot be started.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(launcher, 0);
            if (resInfo == null || resInfo.isEmpty()) {
                store.setLauncher(null, null);
            }
        } else {
            ResolveInfo homeInfo = HomeLauncherUtils.findHomeActivity(pm);
            if (homeInfo != null){
                // Only system or updated-system apps are recorded; a user-installed launcher, or
                // this app itself, reaches the setLauncher(null, null) call below.
                if (!isUserApp(homeInfo.activityInfo.applicationInfo) && !homeInfo.activityInfo.packageName.equals(context.getPackageName())) {
                    store.setLauncher(homeInfo.activityInfo.packageName,
                            homeInfo.activityInfo.name);
                    return;
                }
            } else {
                List<ResolveInfo> launcherActivities = HomeLauncherUtils.queryHomeActivities(pm);

                // only one launcher can be chosen, so record it
                if (launcherActivities != null && launcherActivities.size() == 1) {
                    store.setLauncher(launcherActivities.get(0).activityInfo.packageName,
                            launcherActivities.get(0).activityInfo.name);
                    return;
                }
            }
            store.setLauncher(null, null);
        }
	}

    /**
     * Example: flags containing FLAG_SYSTEM give a nonzero AND, so the result is false. An app
     * with neither bit set gives 0, so the result is true.
     */
    private static boolean isUserApp(ApplicationInfo appInfo) {
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (appInfo.flags & mask) == 0;
    }

    /**
     * True when either half of the stored pair is null or empty, which is how a launcher cleared
     * by updateDefaultLauncher shows up.
     */
    public static boolean isLauncherUnset(Context context) {
        SettingsStore store = SettingsStore.getInstance(context);
        return TextUtils.isEmpty(store.getLauncherPackage()) || TextUtils.isEmpty(store.getLauncherClass());
    }

    // 注意参数pkgName是应用的包名
    public static void openAppDetails(Context context, String pkgName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", pkgName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
        	String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, pkgName);
        }
        context.startActivity(intent);
    }
}
