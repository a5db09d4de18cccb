/*
 * Tests three utilities: DownloadManager.getApkFileName, DateUtils parsing and formatting, and the
 * bitmap DiskLruCache's eviction and reopening.
 */
package com.fennelin.locker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.volley.toolbox.additional.DiskLruCache;
import com.fennelin.locker.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheAndNamingRulesTest {

    @Test
    public void apkFilesGetOneSafeNamePerDownloadUrl() {
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        String weather = manager.getApkFileName("http://ads.example/apk/weather.apk");
        assertEquals(weather, manager.getApkFileName("http://ads.example/apk/weather.apk"));
        assertNotEquals(weather, manager.getApkFileName("http://ads.example/apk/news.apk"));
        // The name is 40 lowercase hex digits, the same for the same URL and different for
        // another, so no character of the URL itself reaches the file name.
        assertTrue(weather.matches("[0-9a-f]{40}"));
    }

    @Test
    public void birthdayTextAndMillisRoundTrip() {
        long millis = DateUtils.parseDate("1990-01-31", "yyyy-MM-dd");
        assertEquals("1990-01-31", DateUtils.formatDateMillis(millis, "yyyy-MM-dd"));
        // Unparseable text yields 0, and 0 formats as the empty string, so a failed parse shows as
        // an unset birthday.
        assertEquals(0, DateUtils.parseDate("not a date", "yyyy-MM-dd"));
        assertEquals("an unset birthday shows nothing", "", DateUtils.formatDateMillis(0, "yyyy-MM-dd"));
    }

    @Test
    public void diskCacheDropsTheLeastRecentlyUsedBitmapWhenFull() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "disk-lru");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A probe cache with no size limit measures how many bytes one 8x8 PNG takes on disk, in a
        // file named after its key.
        DiskLruCache probe = new DiskLruCache(new File(dir.getParentFile(), "disk-lru-probe"), Integer.MAX_VALUE, Bitmap.CompressFormat.PNG, 100);
        probe.put("one", bitmap);
        int size = (int) new File(new File(dir.getParentFile(), "disk-lru-probe"), "one").length();

        // The capacity fits two entries; after a and b are put and a is read, putting c must evict
        // b.
        DiskLruCache cache = new DiskLruCache(dir, size * 2, Bitmap.CompressFormat.PNG, 100);
        cache.put("a", bitmap);
        cache.put("b", bitmap);
        assertNotNull(cache.get("a"));
        cache.put("c", bitmap);
        assertNull("b was used least recently", cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));
        // A new cache opened on the same directory still finds c, so entries survive reopening.
        assertTrue(new DiskLruCache(dir, size * 2, Bitmap.CompressFormat.PNG, 100).get("c") != null);
    }
}
