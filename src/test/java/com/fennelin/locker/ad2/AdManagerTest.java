/*
 * Tests how AdManager merges ad lists according to the reply's suc code, and how DbHelper saves
 * hourly statistics. The reply helper builds ResponseAds JSON in which each ad has stat 1 and an
 * order equal to its position. The ids helper flattens the current list to each id followed by its
 * stat, so "a5b5" means ads a and b, both with stat 5.
 */
package com.fennelin.locker.ad2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennelin.locker.AppHost;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.data.ResponseAds;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private static ResponseAds reply(int suc, String... ids) {
        StringBuilder ads = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Commas go only between entries, so reply(5, "a", "b") yields ads a with order 0 and
            // b with order 1, both with stat 1.
            ads.append(i == 0 ? "" : ",").append("{\"id\":\"").append(ids[i]).append("\",\"stat\":1,\"order\":").append(i).append('}');
        }
        return new Gson().fromJson("{\"suc\":" + suc + ",\"ads\":[" + ads + "]}", ResponseAds.class);
    }

    private static String ids(AdManager manager) {
        StringBuilder sb = new StringBuilder();
        for (Ad ad : manager.getAds()) {
            sb.append(ad.getId()).append(ad.getStat());
        }
        return sb.toString();
    }

    @Test
    public void aSecondListIsMergedByItsSucCode() throws Exception {
        AdManager manager = AdManager.getInstance(new AppHost().startService(), 100, 200);
        manager.onAdsResponse(reply(5, "a", "b"));
        assertEquals("all new ads are marked new", "a5b5", ids(manager));
        manager.onAdsResponse(reply(2, "x"));
        manager.onAdsResponse(reply(4, "y"));
        assertEquals("nothing usable and unchanged keep the list", "a5b5", ids(manager));
        // The following assert shows resetAdStats turning stat 5 into 2 for both ads.
        manager.resetAdStats();
        assertEquals("shown once, new ads are kept ones", "a2b2", ids(manager));
        // Code 3 reorders the list to b then a and sets both stats to 1, although they were 2.
        manager.onAdsResponse(reply(3, "b", "a"));
        assertEquals("b1a1", ids(manager));
        // Six ads under code 1: getAdCount reports all six while getAds holds the first five, and
        // one loadMore brings in the sixth.
        manager.onAdsResponse(reply(1, "c", "a", "d", "e", "f", "g"));
        assertEquals("a changed list replaces it, five at a time", 6, manager.getAdCount());
        assertEquals(5, manager.getAds().size());
        manager.loadMore();
        assertEquals(6, manager.getAds().size());
    }

    @Test
    public void anHourWhoseAdsWereSavedStillSavesItsLaterActions() throws Exception {
        DbHelper db = DbHelper.getInstance(new AppHost().startService());
        com.fennelin.locker.data.StatisticalData hour = new com.fennelin.locker.data.StatisticalData(1000L);
        Ad ad = new Ad();
        ad.setId("a");
        ad.setMt(0);
        // One show of ad a is saved, then reset empties the counts and a save that holds only an
        // unlock must still succeed.
        hour.incrementShow(ad);
        assertTrue(db.saveStatistical(hour));
        hour.reset();
        hour.incrementUnLock();
        assertTrue("the ad's emptied entry is passed over", db.saveStatistical(hour));
    }
}
