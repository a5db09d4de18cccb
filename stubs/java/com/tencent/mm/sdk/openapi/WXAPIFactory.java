/*
 * Stand-in for the WeChat share SDK (not served by any registry here): no network; requests are kept
 * where a caller or a test can read them.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    /** Every request sent through an api made here, oldest first. */
    public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

    /**
     * Ignores checkSignature, which the WeChat SDK uses to check WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean a() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0x21020001;
            }

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (registeredAppId == null) {
                    return false;
                }
                sentRequests.add(req);
                return true;
            }
        };
    }
}
