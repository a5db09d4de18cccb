/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.api;

public class ImageObject {
    /** Link opened from the image. */
    public String a_4;
    /** Description. */
    public String e;
    /** Thumbnail. */
    public byte[] g;
}
