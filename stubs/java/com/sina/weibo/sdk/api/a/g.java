/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.api.a;

import android.content.Intent;

/** Share api. */
public interface g {
    /** Registers the app. */
    boolean a();

    /** Sends a share request. */
    boolean a(i request);

    /** Hands a response intent to the handler. */
    boolean a(Intent intent, f.a handler);
}
