/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.api.a;

/** Share request: transaction and message. */
public class i {
    public String a;
    public com.sina.weibo.sdk.api.a_2 b;
}
