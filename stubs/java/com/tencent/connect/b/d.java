/*
 * Stand-in for the QQ share SDK (not served by any registry here): no network; shares are kept where
 * a caller or a test can read them and answered as completed.
 */
package com.tencent.connect.b;

import android.content.Context;

/** The SDK's entry object, made per app id. */
public class d {
    private final String appId;

    private d(String appId) {
        this.appId = appId;
    }

    public static d a(String appId, Context context) {
        return new d(appId);
    }

    /** The app's token for share calls. */
    public String a() {
        return appId;
    }
}
