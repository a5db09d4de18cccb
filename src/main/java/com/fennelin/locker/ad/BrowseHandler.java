/*
 * Opens the in-app browser on one fixed details page rather than the ad's own gurl, passing the
 * whole ad object and a toolGone flag set to true.
 */
package com.fennelin.locker.ad;

import android.content.Intent;

import com.fennelin.locker.BrowseActivity;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.service.LockerService;

public class BrowseHandler extends DefaultHandler {

    public BrowseHandler(Ad ad, LockerService lockerService) {
        super(ad, lockerService);
    }

    @Override
    public void handle() {
        Intent browseActivityIntent = new Intent(getLockerService(), BrowseActivity.class);
        // The new-task flag is required because the activity is started from a service, not from
        // an activity context.
        browseActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browseActivityIntent.putExtra("url","http://ads.example/lock/details.html");
        browseActivityIntent.putExtra("ad", getAd());
        browseActivityIntent.putExtra("toolGone",true);
        getLockerService().startActivity(browseActivityIntent);
    }

}
