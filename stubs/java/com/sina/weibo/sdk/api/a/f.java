/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.api.a;

public class f {
    /** Receives share responses. */
    public interface a {
        void a(d baseResponse);
    }
}
