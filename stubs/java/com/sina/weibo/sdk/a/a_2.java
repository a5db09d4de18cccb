/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

/** Access token. */
public class a_2 {
    private String token;
    private long expiresAt;

    public static a_2 a(Bundle values) {
        a_2 accessToken = new a_2();
        accessToken.token = values.getString("access_token");
        accessToken.expiresAt = System.currentTimeMillis() + 1000L * Long.parseLong(values.getString("expires_in", "0"));
        return accessToken;
    }

    /** Whether the token is set and not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresAt > System.currentTimeMillis();
    }
}
