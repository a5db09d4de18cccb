/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.net;

/** Request listener: complete, error. */
public interface c {
    void a(String result);

    void a(com.sina.weibo.sdk.b.c error);
}
