/*
 * Process-wide map from package name to Ad, reached through a lazily created singleton. Every
 * accessor is synchronized on that one instance, so threads reading and writing it take turns.
 */
package com.fennelin.locker.tracker;

import com.fennelin.locker.data.Ad;
import com.fennelin.locker.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用安装追踪类
 */
public class AppInstallTracker {
    private static AppInstallTracker instance;

    // packageName, entity
    private Map<String, Ad> trackers = new HashMap<String, Ad>();

    public static synchronized AppInstallTracker getInstance() {
        if (instance == null) {
            instance = new AppInstallTracker();
        }
        return instance;
    }

    /**
     * True even when the stored Ad is null, because only the key is checked.
     */
    public synchronized boolean isTracking(String packageName) {
        return trackers.containsKey(packageName);
    }

    public synchronized Ad getAd(String packageName) {
        return trackers != null ? trackers.get(packageName) : null;
    }

    public synchronized void startTracker(String packageName, Ad ad) {
        Logger.debug("AppInstallTracker", "startTracker = %s ", packageName);
        // A second start for the same package replaces the earlier Ad.
        trackers.put(packageName, ad);
    }

    public synchronized void endTracker(String packageName) {
        Logger.debug("AppInstallTracker", "endTracker = %s " + packageName);
        // Removing a package that is not tracked changes nothing.
        trackers.remove(packageName);
    }
}
