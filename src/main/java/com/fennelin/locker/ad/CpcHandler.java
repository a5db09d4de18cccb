/*
 * Click-charged handler that inherits CpcHandlerBase unchanged: browser launch plus charge-log
 * request.
 */
package com.fennelin.locker.ad;

import com.fennelin.locker.data.Ad;
import com.fennelin.locker.service.LockerService;

public class CpcHandler extends CpcHandlerBase {

    public CpcHandler(Ad ad, LockerService lockerService) {
        super(ad, lockerService);
    }
}
