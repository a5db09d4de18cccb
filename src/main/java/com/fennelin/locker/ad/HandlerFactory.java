/*
 * Picks the handler for an ad from its click type and charge type pair, falling back to the
 * default browser handler.
 */
package com.fennelin.locker.ad;

import com.fennelin.locker.data.Ad;
import com.fennelin.locker.service.LockerService;

/**
 * 根据广告的点击类型 clkt 和计费类型 cget 选择处理器
 */
public class HandlerFactory {


    public static AdHandler create(Ad ad, LockerService lockerService) {
        // Kept for every unmatched pair, for example clkt 3 with cget 3, or clkt 2 with cget 2.
        DefaultHandler handler = new DefaultHandler(ad, lockerService);
        int clickType = ad.getClkt();
        int chargeType = ad.getCget();
        if (clickType == 1 && chargeType == 1) {
            handler = new CpcHandler(ad, lockerService);
        } else if (clickType == 3 && (chargeType == 2 || chargeType == 1)) {
            handler = new BrowseHandler(ad, lockerService);
        } else if (clickType == 2 && chargeType == 1) {
            handler = new CpcTelHandler(ad, lockerService);
        }
        return handler;
    }

}
