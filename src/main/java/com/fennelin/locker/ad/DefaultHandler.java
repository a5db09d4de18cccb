/*
 * Base handler holding the ad and the service used to start screens; its default action opens the
 * in-app browser on the ad's gurl with the ad name as title. Subclasses reach both objects through
 * the getters.
 */
package com.fennelin.locker.ad;

import android.content.Intent;
import android.text.TextUtils;

import com.fennelin.locker.BrowseActivity;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;

public class DefaultHandler implements AdHandler {

    private Ad ad;
    private LockerService lockerService;

    public DefaultHandler(Ad ad, LockerService lockerService) {
        super();
        this.ad = ad;
        this.lockerService = lockerService;
    }

    @Override
    public void handle() {
        // Without a gurl there is nothing to open, so the click is only logged.
        if (!TextUtils.isEmpty(ad.getGurl())) {
            // The intent is built on the application context but started through the service; the
            // new-task flag is needed since neither is an activity.
            Intent browseActivityIntent = new Intent(lockerService.getApplicationContext(), BrowseActivity.class);
            browseActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.warn("DefaultHandler", "handle ad = %s ", ad.getGurl());
            browseActivityIntent.putExtra("noShowShare", false);
            browseActivityIntent.putExtra("url", ad.getGurl());
            browseActivityIntent.putExtra("adTitle", ad.getName());
            lockerService.startActivity(browseActivityIntent);
        } else {
            Logger.warn("DefaultHandler", " gurl is empty! ad = %s ", ad);
        }
    }

    public Ad getAd() {
        return ad;
    }

    public LockerService getLockerService() {
        return lockerService;
    }
}
