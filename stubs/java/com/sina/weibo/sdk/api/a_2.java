/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.api;

/** A message of text and image. */
public class a_2 {
    public TextObject a_4;
    public ImageObject b;
}
