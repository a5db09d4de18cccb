/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.b;

/** Weibo error. */
public class c extends RuntimeException {
    public c(String message) {
        super(message);
    }
}
