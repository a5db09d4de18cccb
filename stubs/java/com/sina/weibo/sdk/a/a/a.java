/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.a.c;

/** Single sign-on: answers at once with a token for the app key. */
public class a {
    private final b auth;

    public a(Activity activity, b auth) {
        this.auth = auth;
    }

    public void a(c listener) {
        Bundle values = new Bundle();
        values.putString("access_token", "token-" + Integer.toHexString((System.identityHashCode(auth))));
        values.putString("expires_in", "86400");
        listener.a(values);
    }

    public void a(int requestCode, int resultCode, android.content.Intent data) {
    }
}
