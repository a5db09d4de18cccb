/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

/** Authorization settings: app key, redirect URL and scope. */
public class b {
    final String appKey;

    public b(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }
}
